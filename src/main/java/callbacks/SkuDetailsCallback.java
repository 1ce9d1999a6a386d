package callbacks;

import a1.h_2;

import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.SkuDetails;
import com.velnorel.videoelements.BillingManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import products.ProductInfo;

/**
 * Receives the answer of app.billing.QuerySkuDetails and hands the products found to every
 * LiveData in listeners (AccountViewModel puts its productList there). A failed query hands an
 * empty list, which the upgrade screen reports as a network error.
 */
public final class SkuDetailsCallback {

    public final BillingManager manager;
    public final Map listeners;

    public SkuDetailsCallback(BillingManager manager, Map listeners) {
        this.manager = manager;
        this.listeners = listeners;
    }

    /** onSkuDetailsResponse: the query's result and the SkuDetails found (null on failure) */
    public void b(h_2 billingResult, List list) {
        ArrayList<ProductInfo> products = new ArrayList<>();
        if (billingResult.a == 0 && list != null) {
            for (Object details : list) {
                products.add(new ProductInfo((SkuDetails) details));
            }
        }
        for (Object listener : listeners.values()) {
            ((MutableLiveData<List<ProductInfo>>) listener).postValue(products);
        }
    }
}
