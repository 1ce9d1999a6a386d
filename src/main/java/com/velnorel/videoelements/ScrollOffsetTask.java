/*
 * Scrolls the track editor to minus half its wave view's width, e.g. -540 for a 1080-pixel view.
 */
package com.velnorel.videoelements;

public final class ScrollOffsetTask implements Runnable {
    public final TrackEditor timeline;

    public ScrollOffsetTask(TrackEditor manager) {
        this.timeline = manager;
    }

    @Override
    public void run() {
        timeline.scrollTo(-timeline.waveView.getWidth() / 2);
    }
}
