package e3;

import a1.h_2;

import j3.h3_2;
import j3.k3_2;
import j3.n3_2;
import j3.u0;

// Stand-in for the billing library's builders of log entries (two members of the shrinker-merged
// class e3.b_2; its other members belong to other libraries and are not here).
public final class b_2 {

    private b_2() {
    }

    /** a failure entry: why (reason), which call (apiType) and the result */
    public static h3_2 u(int reason, int apiType, h_2 result) {
        u0 details = n3_2.q();
        n3_2.s((n3_2) details.d, result.a);
        n3_2.t((n3_2) details.d, result.b);
        n3_2.p((n3_2) details.d, reason);
        u0 entry = h3_2.q();
        h3_2.t((h3_2) entry.d, (n3_2) details.c());
        h3_2.p((h3_2) entry.d, apiType);
        return (h3_2) entry.c();
    }

    /** a success entry for one call (apiType) */
    public static k3_2 y(int apiType) {
        u0 entry = k3_2.p();
        k3_2.s((k3_2) entry.d, apiType);
        return (k3_2) entry.c();
    }
}
