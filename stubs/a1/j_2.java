package a1;

import com.android.billingclient.api.Purchase;

import java.util.List;

// Stand-in for the billing library's PurchasesUpdatedListener (obfuscated a1.j_2), which
// BillingManager implements.
public interface j_2 {

    /** onPurchasesUpdated: the result of a purchase flow and the purchases it made (null on failure) */
    void b(h_2 billingResult, List<Purchase> purchases);
}
