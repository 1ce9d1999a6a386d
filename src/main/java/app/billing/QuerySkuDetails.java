/*
 * Runs a SKU details query for the type and SKU list in request through the manager's
 * billingClient, reporting to a SkuDetailsCallback built from the manager and the listeners map. A
 * null type or list throws before the client is used. With client.v() true and a non-empty type,
 * an f0_2 task is submitted through client.A and the method returns. Otherwise a reason and result
 * are logged with 8, and the same result goes to callback.b with null as the second argument.
 */
package app.billing;

import a1.d0_2;
import a1.f0_2;

import android.text.TextUtils;

import callbacks.SkuDetailsCallback;

import com.velnorel.videoelements.BillingManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class QuerySkuDetails implements Runnable {

    public final BillingManager manager;
    public final a1.k_2 request;
    public final Map listeners;

    public QuerySkuDetails(BillingManager billingManager, a1.k_2 params, HashMap hashMap) {
        this.manager = billingManager;
        this.request = params;
        this.listeners = hashMap;
    }

    @Override
    public void run() {
        a1.e_2 client = manager.billingClient;
        String skuType = request.a;
        if (skuType == null) {
            throw new IllegalArgumentException("SKU type must be set");
        }
        ArrayList skuList = request.b;
        if (skuList == null) {
            throw new IllegalArgumentException("SKU list must be set");
        }
        // The callback is built before the client checks so that each failure branch below reports
        // through it.
        SkuDetailsCallback callback = new SkuDetailsCallback(manager, listeners);
        a1.w_2 logger;
        int reason;
        a1.h_2 result;
        if (!client.v()) {
            logger = client.i;
            reason = 2;
            result = a1.v.k;
        } else {
            if (!TextUtils.isEmpty(skuType)) {
                // A null from client.A is logged with 25 and the client.y() result, and that
                // result is also passed to the callback before returning.
                if (client.A(new f0_2(client, skuType, skuList, callback), 30000L, new d0_2(client, callback, 1),
                        client.w()) == null) {
                    a1.h_2 error = client.y();
                    client.i.e(e3.b_2.u(25, 8, error));
                    callback.b(error, null);
                }
                return;
            }
            j3.p_2.e("BillingClient", "Please fix the input params. SKU type can't be empty.");
            logger = client.i;
            reason = 49;
            result = a1.v.e;
        }
        logger.e(e3.b_2.u(reason, 8, result));
        callback.b(result, null);
    }

}
