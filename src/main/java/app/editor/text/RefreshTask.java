package app.editor.text;

import com.velnorel.videoelements.TrackEditor;

/** Refreshes the track editor on the UI thread and marks the item as prepared. */
public final class RefreshTask implements Runnable {
    public final ThumbnailTask.PreviewTarget target;

    @Override
    public final void run() {
        ((TrackEditor.EditListener) target.task.item.owner).trackEditor.activity.runOnUiThread(((TrackEditor.EditListener) target.task.item.owner).trackEditor.invalidateTask);
        target.task.item.prepared = true;
    }

    public RefreshTask(ThumbnailTask.PreviewTarget target) {
        this.target = target;
    }
}
