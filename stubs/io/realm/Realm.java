package io.realm;

import android.content.Context;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

// Stand-in for Realm (the database's native library cannot run on this machine): a small in-memory
// store with the members the code reaches. Each configuration's file name names one store, shared
// by every Realm opened on it for as long as the process lives. Transactions run one at a time
// and are undone when they throw.
public final class Realm extends BaseRealm {

    /** guards the default configuration */
    public static final Object n = new Object();
    /** the default configuration, set by the app at start */
    public static RealmConfiguration o;

    private static final Map<String, RealmSchema> stores = new HashMap<>();

    /** the tables of this Realm's store */
    public final RealmSchema m;

    Realm(RealmConfiguration configuration) {
        super(configuration);
        synchronized (stores) {
            RealmSchema schema = stores.get(configuration.name);
            if (schema == null) {
                schema = new RealmSchema();
                stores.put(configuration.name, schema);
            }
            this.m = schema;
        }
    }

    public static void init(Context context) {
        if (context == null) throw new IllegalArgumentException("Non-null context required.");
        Context application = context.getApplicationContext();
        j = application != null ? application : context;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (n) {
            configuration = o;
        }
        if (configuration == null) throw new IllegalStateException("Call Realm.init(Context) and set a default configuration first.");
        // This stub builds a new instance on every call, while Realm hands back the instance
        // cached for the calling thread and counts each open.
        return new Realm(configuration);
    }

    /** executeTransaction: runs the transaction alone on this store; undoes it when it throws */
    public void r(Transaction transaction) {
        if (transaction == null) throw new IllegalArgumentException("Transaction should not be null");
        checkIfValid();
        synchronized (m) {
            Map<Table, Object[]> before = m.snapshot();
            try {
                transaction.execute(this);
            } catch (RuntimeException | Error e) {
                m.restore(before);
                throw e;
            }
        }
    }

    /** insert: stores each object; one with the @PrimaryKey value of a stored one replaces it */
    public void q(Collection<?> objects) {
        // This stub stores objects without asking for a write transaction, while Realm's insert
        // throws IllegalStateException outside one.
        checkIfValid();
        synchronized (m) {
            for (Object object : objects) {
                m.c(object.getClass()).put(object);
            }
        }
    }

    /** where: a query over the stored objects of a model class */
    public <E> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<>(this, clazz);
    }

    public interface Transaction {
        void execute(Realm realm);
    }
}
