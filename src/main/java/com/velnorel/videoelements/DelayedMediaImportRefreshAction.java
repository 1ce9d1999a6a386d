/*
 * Half a second after run, tells the media import adapter to redraw all of its rows.
 */
package com.velnorel.videoelements;

import android.os.Handler;

public final class DelayedMediaImportRefreshAction implements Runnable {
    public final VEMediaImportActivity activity;
    public DelayedMediaImportRefreshAction(VEMediaImportActivity activityIn) {
        activity = activityIn;
    }

    @Override
    public void run() {
        // The no-argument Handler uses the Looper of the thread calling run, so that thread must
        // have one, such as the main thread.
        Handler refreshHandler = new Handler();
        refreshHandler.postDelayed(new Runnable() {
            public void run() {
                activity.adapter.notifyDataSetChanged();
            }
        }, 500);
    }
}
