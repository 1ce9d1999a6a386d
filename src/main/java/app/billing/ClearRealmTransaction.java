package app.billing;

import io.realm.Realm;

import models.SubscriptionRecord;

public final class ClearRealmTransaction implements Realm.Transaction {
    @Override
    public void execute(Realm realm) {
        // Remove every stored subscription record
        realm.d();
        realm.m.c(SubscriptionRecord.class).b();
    }
}
