package a1;

import java.util.List;

// Stand-in for the billing library's PurchasesResponseListener (obfuscated a1.i_2), which
// app.billing.PurchasesCallback implements; the shrinker dropped the BillingResult parameter.
public interface i_2 {

    /** onQueryPurchasesResponse: the purchases found */
    void a(List list);
}
