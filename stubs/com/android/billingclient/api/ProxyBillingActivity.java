package com.android.billingclient.api;

import android.app.Activity;
import android.os.Bundle;

// Stand-in for Play billing's ProxyBillingActivity, which shows Play's purchase screen from the
// BUY_INTENT it is started with. No purchase screen exists on this machine: it closes at once and
// no purchase results.
public class ProxyBillingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishes without setResult, so its starter gets RESULT_CANCELED with no data; the
        // library's activity hands back the purchase screen's result.
        finish();
    }
}
