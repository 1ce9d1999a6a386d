/*
 * Turns one stream's encoded position into a percentage and stores it on the export fragment. It
 * then redraws the bar and label from the smaller of the two stored percentages. Each instance
 * carries one update and is run on the main thread.
 */
package app.billing;

import com.velnorel.videoelements.ExportFragment;

/**
 * Shows export progress on the main thread. what 1 is the audio stream, 2 the video stream;
 * encoded is how far that stream has got, in the same frames (1/30 s) as the fragment's
 * durationMs. The bar shows the stream that is further behind.
 */
public final class ProgressRunnable implements Runnable {

    public final ExportFragment fragment;
    public final int what;
    public final long encoded;

    public ProgressRunnable(ExportFragment fragment, int what, long encoded) {
        this.fragment = fragment;
        this.what = what;
        this.encoded = encoded;
    }

    @Override
    public void run() {
        long total = fragment.durationMs;
        // The result is clamped to 0..100, and a zero or negative total gives 0; for example,
        // encoded 450 of a total of 900 gives 50.
        int percent = total <= 0 ? 0 : (int) Math.max(0, Math.min(100, encoded * 100 / total));
        // Any other value of what leaves both stored percentages as they were and only redraws.
        if (what == 1) {
            fragment.audioProgress = percent;
        } else if (what == 2) {
            fragment.videoProgress = percent;
        }
        // Example: audio at 80 and video at 35 shows 35, so the bar never runs ahead of either
        // stream.
        int progress = Math.min(fragment.audioProgress, fragment.videoProgress);
        fragment.progressBar.setProgress(progress);
        fragment.progressText.setText("Exporting: " + progress + " %");
    }
}
