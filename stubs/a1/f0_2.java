package a1;

import java.util.ArrayList;
import java.util.concurrent.Callable;

// Stand-in for the billing library's call that queries SKU details (obfuscated a1.f0_2). It is only
// ever handed to e_2.A, which schedules nothing here: no billing service, no SKU details.
public final class f0_2 implements Callable<Object> {

    public f0_2(e_2 client, String skuType, ArrayList skus, Object listener) {
    }

    @Override
    public Object call() {
        return null;
    }
}
