package a1;

import j3.h3_2;
import j3.k3_2;

// Stand-in for the billing library's BillingLogger (obfuscated a1.w_2). The library sends its
// entries to Play; here they go to the log only.
public final class w_2 {

    /** logs a failure entry (null when the entry could not be built) */
    public void e(h3_2 entry) {
        if (entry != null) j3.p_2.d("BillingLogger", "failure: " + entry);
    }

    /** logs a success entry (null when the entry could not be built) */
    public void f(k3_2 entry) {
        if (entry != null) j3.p_2.d("BillingLogger", "success: " + entry);
    }
}
