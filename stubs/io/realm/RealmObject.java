package io.realm;

// Stand-in for Realm's RealmObject, the base of the app's stored model classes. Objects here are
// kept in memory as they are given, so it adds nothing.
public abstract class RealmObject {
}
