/*
 * Sets the side-by-side weights of the editor's preview and timeline holders. It then asks both
 * holders for a new layout and has the activity refit the preview to its holder.
 */
package app.billing;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.velnorel.videoelements.VEEditorActivity;

/**
 * Posted on the landscape divider handle when the editor opens sideways: preview left, timeline
 * right, split 60 / 40 as updateLayout sets it, then the preview is fitted again.
 */
public final class LandscapeResizeTask implements Runnable {
    public final VEEditorActivity activity;

    public LandscapeResizeTask(VEEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Both holders must carry ConstraintLayout params; any other params type makes these casts
        // throw ClassCastException.
        ConstraintLayout.LayoutParams previewParams = (ConstraintLayout.LayoutParams) activity.previewHolder.getLayoutParams();
        ConstraintLayout.LayoutParams timelineParams = (ConstraintLayout.LayoutParams) activity.interactionHolder.getLayoutParams();
        // The two weights share the chain's width, so about 600 px of 1000 px go to the preview
        // and 400 px to the timeline.
        previewParams.horizontalWeight = 0.6f;
        timelineParams.horizontalWeight = 0.4f;
        // The new weights only take effect on the next layout pass, which these two requests
        // schedule.
        activity.previewHolder.requestLayout();
        activity.interactionHolder.requestLayout();
        activity.updatePreviewSize();
    }
}
