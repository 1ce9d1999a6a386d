/*
 * Appends one media item to the import adapter's list and redraws every row, as a Runnable that
 * can be queued onto the UI thread.
 */
package com.velnorel.videoelements;

public final class MediaImportAddItem implements Runnable {
    public final VEMediaImportActivity activity;
    public final VEMediaImportActivity.MediaItem item;
    public MediaImportAddItem(VEMediaImportActivity activityIn, VEMediaImportActivity.MediaItem itemIn) {
        activity = activityIn;
        item = itemIn;
    }

    @Override
    public void run() {
        activity.adapter.items.add(item);
        activity.adapter.notifyDataSetChanged();
    }
}
