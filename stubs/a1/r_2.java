package a1;

import java.util.concurrent.Callable;

// Stand-in for the billing library's call that queries purchases of one type (obfuscated a1.r_2).
// It is only ever handed to e_2.A, which schedules nothing here: no billing service, no purchases.
public final class r_2 implements Callable<Object> {

    public r_2(e_2 client, String skuType, i_2 listener) {
    }

    @Override
    public Object call() {
        return null;
    }
}
