/*
 * Turns seek bar progress into a transition duration for the picker's clip. The label updates on
 * every event with a non-zero progress, while the clip is written only on other event types and
 * only when the current transition for the picker's mode is not None. Durations are in units of
 * 1E06 per second, matching the lengths AnimationPanel and AnimationPicker display.
 */
package app.editor;

import app.billing.BottomPicker;
import util.EditorUtils;

public final class DurationSliderListener implements BottomPicker.ProgressListener {
    public final AnimationPicker picker;

    @Override
    public final void onProgress(int state, int progress) {
        // A progress of 0 is ignored entirely, so the label keeps its old value and no zero
        // duration is ever committed.
        if (progress < 1) {
            return;
        }

        int duration = (int) EditorUtils.mapRange(progress, 0.0F, 100.0F, 0.0F, 3E06F);

        BottomPicker panel = this.picker.panel;
        // A duration of 1,500,000 gives 1.5F and the label "1.5 s".
        String seconds = String.valueOf(duration / 1E06F) + " s";
        panel.seekValue.setText(seconds);

        // Live drag and touch-start events only update the label; the duration is committed on
        // other events, such as the end of a drag.
        if (state == BottomPicker.PROGRESS_CHANGED || state == BottomPicker.TRACKING_TOUCH_START) {
            return;
        }

        AnimationPicker current = this.picker;
        int mode = current.mode;

        // Mode 0 checks the in-transition name and mode 1 the out-transition name; any other mode
        // never commits.
        if (mode == 0 ? !current.project.transitionInName.equals("cec7ab1a-68dc-4d99-b990-8b8b85b34185")
                : mode == 1 && !current.project.transitionOutName.equals("cec7ab1a-68dc-4d99-b990-8b8b85b34185")) {
            current.project.setDuration(current.mode, duration);
        }
    }

    public DurationSliderListener(AnimationPicker picker) {
        this.picker = picker;
    }
}
