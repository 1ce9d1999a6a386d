/*
 * Reads a purchase token from the purchase's JSON and, when client.v() and client.o both hold and
 * the token is non-empty, submits it in an a1.p_2 task with an e2.c listener through the manager's
 * billingClient. Other outcomes log a reason code and a result through client.i.e, with 3 as the
 * second argument.
 */
package app.billing;

import a1.d0_2;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.velnorel.videoelements.BillingManager;

import org.json.JSONObject;

public final class AcknowledgePurchase implements Runnable {

    public final BillingManager manager;
    public final Purchase purchase;

    public AcknowledgePurchase(BillingManager manager, Purchase purchase) {
        this.manager = manager;
        this.purchase = purchase;
    }

    // Acknowledges the purchase through the billing client
    @Override
    public void run() {
        JSONObject json = purchase.c;
        // optString falls back to "purchaseToken" when "token" is absent and gives an empty string
        // when both are absent. Once client.v() holds, a purchase with neither key therefore ends
        // in the empty-token branch with reason 26.
        String token = json.optString("token", json.optString("purchaseToken"));
        if (token == null) {
            throw new IllegalArgumentException("Purchase token must be set");
        }
        a1.a_2 params = new a1.a_2();
        params.a = token;
        a1.e_2 client = manager.billingClient;
        e2.c listener = new e2.c(6);
        a1.w_2 logger;
        int reason;
        a1.h_2 result;
        if (!client.v()) {
            logger = client.i;
            reason = 2;
            result = a1.v.k;
        } else if (TextUtils.isEmpty(params.a)) {
            j3.p_2.e("BillingClient", "Please provide a valid purchase token.");
            logger = client.i;
            reason = 26;
            result = a1.v.h;
        } else {
            if (client.o) {
                // A null from client.A is logged with 25 and the client.y() result. Both outcomes
                // return here, so the shared log call at the end is skipped.
                if (client.A(new a1.p_2(client, params, listener), 30000L, new d0_2(client, listener, 0),
                        client.w()) == null) {
                    a1.h_2 error = client.y();
                    client.i.e(e3.b_2.u(25, 3, error));
                }
                return;
            }
            logger = client.i;
            reason = 27;
            result = a1.v.b;
        }
        logger.e(e3.b_2.u(reason, 3, result));
    }

}
