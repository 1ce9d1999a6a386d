/*
 * A Realm.Transaction whose execute calls realm.d(), then calls b() on
 * realm.m.c(PurchaseRecord.class).
 */
package app.billing;

import io.realm.Realm;

import model.PurchaseRecord;

public final class ClearRealmTransaction implements Realm.Transaction {
    @Override
    public void execute(Realm realm) {
        // Remove every stored subscription record
        realm.d();
        realm.m.c(PurchaseRecord.class).b();
    }
}
