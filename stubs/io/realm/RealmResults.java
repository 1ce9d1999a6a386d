package io.realm;

import java.util.ArrayList;

// Stand-in for Realm's RealmResults: here a snapshot of the objects a query found, which does not
// follow later writes.
public class RealmResults<E> extends ArrayList<E> {
}
