package io.realm;

import io.realm.internal.RealmNotifier;

// Stand-in for Realm's asynchronous write task (obfuscated io.realm.b0_2): opens the configuration's
// store on the executor's thread, runs the transaction there and closes it. The caller gives no
// success or error callback, so nothing is handed back to its thread through the notifier.
public final class b0_2 implements Runnable {

    private final RealmConfiguration configuration;
    private final Realm.Transaction transaction;

    /**
     * The realm, canDeliverNotification and notifier arguments are ignored, so no success or error
     * callback is ever posted, unlike Realm's asynchronous transaction, which reports back through
     * the notifier.
     */
    public b0_2(Realm realm, RealmConfiguration configuration, Realm.Transaction transaction,
            boolean canDeliverNotification, RealmNotifier notifier) {
        this.configuration = configuration;
        this.transaction = transaction;
    }

    @Override
    public void run() {
        Realm realm = new Realm(configuration);
        try {
            realm.r(transaction);
        } finally {
            realm.close();
        }
    }
}
