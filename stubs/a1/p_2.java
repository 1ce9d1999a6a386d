package a1;

import java.util.concurrent.Callable;

// Stand-in for the billing library's call that acknowledges a purchase (obfuscated a1.p_2). It is
// only ever handed to e_2.A, which schedules nothing here: no billing service, no acknowledgement.
public final class p_2 implements Callable<Object> {

    public p_2(e_2 client, a_2 params, Object listener) {
    }

    @Override
    public Object call() {
        return null;
    }
}
