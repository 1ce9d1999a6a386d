/*
 * Sets the stacked weights of the editor's preview and timeline holders. It then asks both holders
 * for a new layout and has the activity refit the preview to its holder.
 */
package app.billing;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.velnorel.videoelements.VEEditorActivity;

/**
 * Posted on the portrait divider handle when the editor opens upright: preview above, timeline
 * below, split 40 / 60 as updateLayout sets it, then the preview is fitted again.
 */
public final class PortraitResizeTask implements Runnable {
    public final VEEditorActivity activity;

    public PortraitResizeTask(VEEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        ConstraintLayout.LayoutParams previewParams = (ConstraintLayout.LayoutParams) activity.previewHolder.getLayoutParams();
        ConstraintLayout.LayoutParams timelineParams = (ConstraintLayout.LayoutParams) activity.interactionHolder.getLayoutParams();
        // Example: with 1500 px of shared height, weights 0.4 and 0.6 give the preview about 600
        // px and the timeline about 900 px.
        previewParams.verticalWeight = 0.4f;
        timelineParams.verticalWeight = 0.6f;
        // The weights only apply on the next layout pass, which these two requests schedule.
        activity.previewHolder.requestLayout();
        activity.interactionHolder.requestLayout();
        activity.updatePreviewSize();
    }
}
