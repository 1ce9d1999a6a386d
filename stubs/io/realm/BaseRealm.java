package io.realm;

import android.content.Context;

import io.realm.internal.OsSharedRealm;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

// Stand-in for Realm's BaseRealm (the database's native library cannot run on this machine): the
// parts of an open Realm that the code reaches. The data itself lives in memory (see Realm).
public abstract class BaseRealm {

    /** the application context, set by Realm.init */
    public static Context j;

    /** runs asynchronous write transactions, one at a time, on a background thread */
    public static final ThreadPoolExecutor k = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>(), task -> {
                Thread thread = new Thread(task, "RealmAsyncWrite");
                thread.setDaemon(true);
                return thread;
            });

    /** this Realm's configuration */
    public final RealmConfiguration e;
    public final OsSharedRealm g_3 = new OsSharedRealm();

    private volatile boolean closed;

    BaseRealm(RealmConfiguration configuration) {
        this.e = configuration;
    }

    public void checkIfValid() {
        // This stub checks only whether the instance was closed, while Realm also throws
        // IllegalStateException when an instance is used from a thread other than the one that
        // opened it.
        if (closed) throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
    }

    /** checkIfValid under the name app.billing.ClearRealmTransaction calls it by */
    public void d() {
        checkIfValid();
    }

    /** no frozen Realms exist here */
    public boolean isFrozen() {
        return false;
    }

    public void close() {
        closed = true;
    }
}
