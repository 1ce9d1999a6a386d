package io.realm.internal;

// Stand-in for Realm's OsSharedRealm (the native side of an open Realm): the two public fields the
// code reads.
public final class OsSharedRealm {

    /** what the opening thread can do (looper, IntentService) */
    public final a6.a_2 capabilities = new a6.a_2();
    /**
     * A new notifier that does nothing and is bound to no thread.
     */
    public final RealmNotifier realmNotifier = new RealmNotifier();
}
