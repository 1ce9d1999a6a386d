package models;

import io.realm.RealmObject;

/**
 * A stored subscription. PurchasesCallback deletes all of them (ClearRealmTransaction) when the
 * subscription query finds none; no code sets a field of it.
 */
public class SubscriptionRecord extends RealmObject {
}
