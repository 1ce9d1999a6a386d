/*
 * Opens its PremiumWarning's usage dialog on click; PremiumWarning attaches it to its own
 * container view.
 */
package com.velnorel.videoelements;

import android.view.View;

public final class PremiumUsageClick implements View.OnClickListener {
    public final PremiumWarning premiumUsage;
    public PremiumUsageClick(PremiumWarning premiumUsageIn) {
        premiumUsage = premiumUsageIn;
    }

    @Override
    public void onClick(View view) {
        premiumUsage.showDialog();
    }
}
