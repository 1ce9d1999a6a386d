package io.realm;

import java.util.ArrayList;

// Stand-in for Realm's RealmList in its unmanaged form: a plain list of objects to store.
public class RealmList<E> extends ArrayList<E> implements l0_2<E> {
}
