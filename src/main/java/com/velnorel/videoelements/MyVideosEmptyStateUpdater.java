/*
 * Shows the My Videos list when its adapter holds items and the empty-state text when it holds
 * none.
 */
package com.velnorel.videoelements;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

public final class MyVideosEmptyStateUpdater implements Runnable {
    public final VEMyVideosActivity activity;
    public MyVideosEmptyStateUpdater(VEMyVideosActivity activityIn) {
        activity = activityIn;
    }
    public void run() {
        // The check runs later on the main thread, so it sees the list as it is then, and run can
        // be called from any thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() { public void run() {
            if (activity.adapter.items.isEmpty()) {
                activity.recyclerView.setVisibility(View.GONE);
                activity.emptyText.setVisibility(View.VISIBLE);
            } else {
                activity.recyclerView.setVisibility(View.VISIBLE);
                activity.emptyText.setVisibility(View.GONE);
            }
        }});
    }
}
