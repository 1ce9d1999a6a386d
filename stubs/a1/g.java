package a1;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;

// Stand-in for the billing library's BillingFlowParams (obfuscated a1.g), with the fields that
// app.billing.LaunchPurchaseFlow sets and reads.
public final class g {

    /** the first SKU names its package */
    public boolean a;
    /** obfuscated account id */
    public String b;
    /** obfuscated profile id */
    public String c;
    public b_2 d;
    /** product details entries (a1.g.a_2) */
    public j3.e_2 e;
    public ArrayList<SkuDetails> f;
    /** offer personalised by the developer */
    public boolean g;

    // Stand-in for BillingFlowParams.ProductDetailsParams: the code only reads entries of an empty list.
    public static final class a_2 {
    }

    // Stand-in for BillingFlowParams.SubscriptionUpdateParams.
    public static final class b_2 {
        /** old purchase token */
        public String a;
        /** original external transaction id */
        public String b;
        /** proration mode */
        public int c;
        /** replacement mode */
        public int d;
    }
}
