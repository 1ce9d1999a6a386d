package app.billing;

import a1.e0_2;
import a1.r_2;

import android.text.TextUtils;

import com.velnorel.videoelements.BillingManager;

import java.util.ArrayList;

/**
 * Queries "subs" purchases. When the query cannot be started, the callback gets nothing, so a
 * failed query does not clear the stored purchases.
 */
public final class QuerySubscriptions implements Runnable {

    public final BillingManager manager;

    public QuerySubscriptions(BillingManager billingManager) {
        this.manager = billingManager;
    }

    @Override
    public void run() {
        ArrayList list = new ArrayList<>();
        a1.e_2 client = manager.billingClient;
        PurchasesCallback callback = new PurchasesCallback(manager, list);
        a1.w_2 logger;
        int reason;
        a1.h_2 result;
        if (!client.v()) {
            logger = client.i;
            reason = 2;
            result = a1.v.k;
            logger.e(e3.b_2.u(reason, 9, result));
        } else if (!TextUtils.isEmpty("subs")) {
            // A non-null return leaves the callback to the objects handed to client.A. Only a null
            // return falls through below.
            if (client.A(new r_2(client, "subs", callback), 30000L, new e0_2(1, client, callback), client.w()) != null) {
                return;
            }
            a1.h_2 error = client.y();
            client.i.e(e3.b_2.u(25, 9, error));
        } else {
            j3.p_2.e("BillingClient", "Please provide a valid product type.");
            logger = client.i;
            reason = 50;
            result = a1.v.f;
            logger.e(e3.b_2.u(reason, 9, result));
        }
        // The query could not be started: nothing is reported, so the stored purchases stay
        j3.c ignored = j3.e_2.d;
    }

}
