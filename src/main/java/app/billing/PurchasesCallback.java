package app.billing;

import com.velnorel.videoelements.BillingManager;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public final class PurchasesCallback implements a1.i_2 {

    public final BillingManager manager;
    public final List purchases;

    public PurchasesCallback(BillingManager manager, ArrayList list) {
        this.manager = manager;
        this.purchases = list;
    }

    /**
     * Null or empty input adds nothing, and handlePurchases still runs on the list accumulated
     * across calls.
     */
    @Override
    public void a(List list) {
        if (list != null && !list.isEmpty()) {
            purchases.addAll(list);
        }
        manager.handlePurchases(purchases, false);
        // An empty list removes all stored PurchaseRecord rows. The Realm instance opened here
        // is closed right after.
        if (purchases.size() <= 0) {
            Realm realm = Realm.getDefaultInstance();
            realm.r(new ClearRealmTransaction());
            realm.close();
        }
    }

}
