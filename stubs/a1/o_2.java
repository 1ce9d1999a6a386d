package a1;

import android.os.Bundle;

import java.util.concurrent.Callable;

// Stand-in for the billing library's call that asks the billing service for a plain buy intent
// (obfuscated a1.o_2). It is only ever handed to e_2.A, which schedules nothing here; its answer is
// the one a missing service gives: billing unavailable, no buy intent.
public final class o_2 implements Callable<Bundle> {

    /**
     * Arguments are ignored, so every answer is the same bundle.
     */
    public o_2(e_2 client, String sku, String skuType) {
    }

    @Override
    public Bundle call() {
        return unavailable();
    }

    static Bundle unavailable() {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", v.c.a);
        bundle.putString("DEBUG_MESSAGE", v.c.b);
        return bundle;
    }
}
