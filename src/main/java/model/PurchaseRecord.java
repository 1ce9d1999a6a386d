/*
 * A Realm model keyed by token: storing a second purchase with the same token either replaces the
 * row or fails, depending on the insert call, and never adds a second row.
 */
package model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One purchase as BillingManager.handlePurchases stores it in Realm; the purchase token names it.
 */
public class PurchaseRecord extends RealmObject {

    @PrimaryKey
    public String token;
    public String orderId;
    public String productId;
    public long purchaseTime;
    public boolean autoRenewing;
}
