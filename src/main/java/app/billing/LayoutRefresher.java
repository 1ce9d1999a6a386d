/*
 * Recentres the playhead line over the timeline by placing it at half of the timeline's current
 * width.
 */
package app.billing;

import com.velnorel.videoelements.VEEditorActivity;

/**
 * Posted on the ruler after the timeline's size may have changed (start, divider drag, rotation):
 * the playhead line is put back at the middle of the timeline, where scrollTo keeps the current
 * frame.
 */
public final class LayoutRefresher implements Runnable {
    public final VEEditorActivity activity;

    public LayoutRefresher(VEEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Float division keeps the half pixel: a 1081 px timeline puts the line at 540.5.
        activity.timePointer.setXPos(activity.timeLine.getWidth() / 2f);
    }
}
