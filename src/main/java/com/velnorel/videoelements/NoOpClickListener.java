/*
 * Click listener that accepts a click and does nothing with it.
 */
package com.velnorel.videoelements;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
    }
}
