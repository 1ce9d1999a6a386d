package io.realm;

import java.util.List;

// Stand-in for Realm's ordered collection type (obfuscated io.realm.l0_2) that the app's
// transactions hold; RealmList is one.
public interface l0_2<E> extends List<E> {
}
