package io.realm.internal;

// Stand-in for Realm's RealmNotifier, which hands results of asynchronous work back to a Realm's
// thread. The one asynchronous write here has no callback, so there is nothing to hand back.
public final class RealmNotifier {
}
