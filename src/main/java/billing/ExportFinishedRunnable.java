package billing;

import com.velnorel.videoelements.ExportFragment;

/**
 * Posted to the main thread by the exporter's looper when the video stream (stream 2) has ended;
 * completed is true only when every frame was rendered.
 */
public final class ExportFinishedRunnable implements Runnable {

    public final ExportFragment fragment;
    public final boolean completed;

    public ExportFinishedRunnable(ExportFragment fragment, boolean completed) {
        this.fragment = fragment;
        this.completed = completed;
    }

    @Override
    public void run() {
        fragment.exportHelper.finishExport(2, completed);
    }
}
