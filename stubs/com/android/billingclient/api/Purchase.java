package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

// Stand-in for Play billing's Purchase: the purchase's JSON, which BillingManager reads in field c.
// Nothing on this machine makes one (no billing service answers); a test may build one from JSON
// and hand it to BillingManager's own methods.
public class Purchase {

    public final JSONObject c;

    /**
     * Only the JSON is taken, unlike the library's Purchase, whose constructor also takes the
     * purchase's signature.
     */
    public Purchase(String originalJson) throws JSONException {
        this.c = new JSONObject(originalJson);
    }
}
