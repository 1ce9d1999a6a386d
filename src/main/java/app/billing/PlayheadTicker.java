/*
 * Advances playback by one frame per scheduler tick: it bumps the shared frame counter, hands the
 * timeline update to the UI thread and asks the preview to render. The started flag sits in a
 * one-element array, so the code that creates this task and the task itself see the same value.
 */
package app.billing;

import com.velnorel.videoelements.VEEditorActivity;

import util.EditorUtils;

/**
 * Run by the editor's scheduler every 1/30 s. While playing, the playhead moves one frame, the
 * timeline follows (playheadUpdater, on the UI thread) and the preview is asked for the frame.
 * started[0] is false until the first tick of a playback, which leaves the frame where play began.
 */
public final class PlayheadTicker implements Runnable {
    public final VEEditorActivity activity;
    public final boolean[] started;

    public PlayheadTicker(VEEditorActivity activity, boolean[] started) {
        this.activity = activity;
        this.started = started;
    }

    @Override
    public final void run() {
        // Stopping clears started, so the next playback again skips its first tick.
        if (!VEEditorActivity.isPlaying) {
            started[0] = false;
            return;
        }
        if (!started[0]) {
            started[0] = true;
            // Example: play is pressed at frame 120; the first tick only sets started, and the
            // second moves the frame to 121.
            return;
        }
        // The counter changes on the scheduler thread before the UI-thread update that reads it is
        // posted.
        EditorUtils.currentFrame++;
        activity.runOnUiThread(activity.playheadUpdater);
        activity.previewView.requestRender();
    }
}
