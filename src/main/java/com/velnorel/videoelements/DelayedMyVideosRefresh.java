/*
 * Half a second after run, tells the My Videos adapter to redraw all rows.
 */
package com.velnorel.videoelements;

import android.os.Handler;
import android.os.Looper;

public final class DelayedMyVideosRefresh implements Runnable {
    public final VEMyVideosActivity activity;

    public DelayedMyVideosRefresh(VEMyVideosActivity activityIn) {
        activity = activityIn;
    }

    @Override
    public void run() {
        // Posting through the main Looper lets run be called from any thread, while the adapter
        // update still happens on the UI thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.adapter.notifyDataSetChanged();
            }
        }, 500);
    }
}
