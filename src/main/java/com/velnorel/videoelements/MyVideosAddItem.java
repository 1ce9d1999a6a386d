/*
 * Appends one video to the My Videos adapter's list and redraws every row, as a Runnable that can
 * be queued on the UI thread.
 */
package com.velnorel.videoelements;

public final class MyVideosAddItem implements Runnable {
    public final VEMyVideosActivity activity;
    public final VEMyVideosActivity.VideoItem item;
    public MyVideosAddItem(VEMyVideosActivity activityIn, VEMyVideosActivity.VideoItem itemIn) {
        activity = activityIn;
        item = itemIn;
    }

    @Override
    public void run() {
        activity.adapter.items.add(item);
        activity.adapter.notifyDataSetChanged();
    }
}
