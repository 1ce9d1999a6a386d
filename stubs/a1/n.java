package a1;

import android.os.Bundle;

import java.util.concurrent.Callable;

// Stand-in for the billing library's call that asks the billing service for a buy intent with extra
// params (obfuscated a1.n). It is only ever handed to e_2.A, which schedules nothing here; its
// answer is the one a missing service gives: billing unavailable, no buy intent.
public final class n implements Callable<Bundle> {

    /**
     * All arguments are ignored, so every answer is the same.
     */
    public n(e_2 client, int apiVersion, String sku, String skuType, g params, Bundle extraParams) {
    }

    @Override
    public Bundle call() {
        return o_2.unavailable();
    }
}
