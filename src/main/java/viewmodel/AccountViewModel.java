/*
 * The constructor does all the work, in order. A synchronous Realm read fills purchaseList. The
 * query arguments and the type-to-LiveData map are prepared. Then the BillingManager is made,
 * given connectedTask, and connected. connectedTask is assigned before startConnection because the
 * queries run from it. No code here writes purchaseList after construction.
 */
package viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.velnorel.videoelements.BillingManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.billing.QuerySkuDetails;
import app.billing.QuerySubscriptions;
import io.realm.Realm;
import model.PurchaseRecord;
import products.ProductInfo;

/**
 * The account state the screens observe. purchaseList holds the purchases stored in Realm when the
 * screen opens: a non-empty list means a premium user. productList holds the two subscriptions on
 * sale, once the billing query answers.
 *
 * Its own BillingManager connects to the billing service; once connected, the subscriptions query
 * brings the stored purchases up to date (for the screens opened later) and the SKU query fills
 * productList. When billing is unavailable neither runs: the stored purchases stay as they are and
 * productList gets an empty list, which the upgrade screen reports.
 */
public class AccountViewModel extends AndroidViewModel {

    public final MutableLiveData<List<PurchaseRecord>> purchaseList = new MutableLiveData<>();
    public final MutableLiveData<List<ProductInfo>> productList = new MutableLiveData<>();
    public final BillingManager billingManager;

    public AccountViewModel(Application application) {
        super(application);

        Realm realm = Realm.getDefaultInstance();
        // Copied into an ArrayList before close, since Realm results are live views that cannot be
        // read once their instance is closed.
        purchaseList.setValue(new ArrayList<>(realm.where(PurchaseRecord.class).findAll()));
        realm.close();

        final a1.k_2 params = new a1.k_2();
        params.a = "subs";
        // Both product ids go into one query; the map uses params.a as its key, which is how the
        // answer reaches productList.
        params.b = new ArrayList<>(Arrays.asList("video_elements_monthly", "video_elements_yearly"));
        final HashMap listeners = new HashMap();
        listeners.put(params.a, productList);

        billingManager = new BillingManager(application, null);
        billingManager.connectedTask = new Runnable() {
            @Override
            public void run() {
                new QuerySubscriptions(billingManager).run();
                new QuerySkuDetails(billingManager, params, listeners).run();
            }
        };
        // Must come after connectedTask is set, so a connection that succeeds can run both
        // queries.
        billingManager.startConnection();
        // The connection attempt ended unconnected (state 0): there is nothing on sale.
        if (billingManager.billingClient.d == 0)
            productList.setValue(new ArrayList<ProductInfo>());
    }
}
