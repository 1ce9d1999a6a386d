package io.realm;

// Stand-in for Realm's RealmQuery: a query over every stored object of one model class, without
// conditions (viewmodel.AccountViewModel reads the stored purchases with it).
public final class RealmQuery<E> {

    private final Realm realm;
    private final Class<E> clazz;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    /** findAll: the objects stored now, in the order they were stored */
    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        realm.checkIfValid();
        RealmResults<E> results = new RealmResults<>();
        synchronized (realm.m) {
            // Realm's own results on a looper thread would refresh after each write.
            for (Object row : realm.m.c(clazz).rows) results.add((E) row);
        }
        return results;
    }
}
