package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

// Stand-in for Play billing's SkuDetails: a product's JSON (field b, read by
// app.billing.LaunchPurchaseFlow), built by VEUpgradeActivity from the product's JSON text.
public class SkuDetails {

    public final JSONObject b;

    /**
     * No check of productId or type, unlike the library's SkuDetails, which throws
     * IllegalArgumentException when either is empty.
     */
    public SkuDetails(String originalJson) throws JSONException {
        this.b = new JSONObject(originalJson);
    }

    /** "subs" or "inapp" */
    public String getType() {
        return b.optString("type");
    }
}
