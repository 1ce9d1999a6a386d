package a1;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

// Stand-in for the billing library's client (BillingClientImpl, obfuscated a1.e_2), whose internals
// BillingManager and app/billing drive directly. No Play Store billing service exists on this
// machine, so this client never becomes ready: BillingManager's own connection path finds no
// service and reports billing unavailable, every call then takes its "not connected" path, and no
// purchase ever comes back.
public class e_2 {

    /** connection state: 0 disconnected, 1 connecting, 2 connected, 3 closed */
    public int d;
    /** library version, handed to the billing service when binding */
    public String e = "stand-in";
    /** handler of the main thread */
    public Handler f;
    /** holds the receiver that keeps the purchases-updated listener */
    public c0_2 g;
    /** application context */
    public Context h;
    public w_2 i = new w_2();
    /** connection to the billing service, set by BillingManager.executeWhenReady */
    public u_2 k;
    /**
     * What the connected billing service supports: subscriptions (l), extra buy-intent params (n),
     * pending purchases (o), offer id tokens (q), purchases naming a package (r), multi-item
     * purchases (s), product details (t), alternative billing (v_2). No service, so none.
     */
    public boolean l, n, o, q, r, s, t, v_2;

    public e_2(Context context, j_2 listener) {
        this.h = context.getApplicationContext();
        this.f = new Handler(Looper.getMainLooper());
        this.g = new c0_2(new b0_2(listener));
    }

    /** isReady: connected to a billing service; never the case here */
    public boolean v() {
        return d == 2;
    }

    /**
     * Runs a call to the billing service in the background, with a timeout. There is no service to
     * call, so nothing is scheduled and the answer is null, which the callers report with y().
     */
    public Future A(Callable callable, long timeoutMillis, Runnable onTimeout, Handler handler) {
        // Never runs the callable or posts onTimeout, unlike the library's client, which runs the
        // call on a background executor and schedules the timeout on the handler.
        return null;
    }

    /** handler on which results are delivered */
    public Handler w() {
        return f;
    }

    /** hands a failed purchase flow's result to the purchases-updated listener */
    public void x(h_2 result) {
        j_2 listener = ((b0_2) g.b).a;
        if (listener != null) listener.b(result, null);
    }

    /** the result of a call that could not be scheduled */
    public h_2 y() {
        return d == 2 ? v.l : v.k;
    }
}
