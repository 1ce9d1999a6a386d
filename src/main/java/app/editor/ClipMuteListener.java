/*
 * Handles a mute toggle for a clip. It records the clip's old and new mute state as undo
 * snapshots, writes the new state to the clip and the native engine, then adds an undo command
 * under code 28 and sets currentBatch to null.
 */
package app.editor;

import android.widget.CompoundButton;

import app.editor.text.Clip;
import com.velnorel.videoelements.UndoManager;
import com.velnorel.videoelements.VENativeHelper;

public final class ClipMuteListener implements CompoundButton.OnCheckedChangeListener {
    public final VolumeContext volume;

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean muted) {
        Clip clip = this.volume.clip;
        int timelineId = clip.timelineId;
        int pieceId = clip.pieceId;
        int trackIndex = clip.trackIndex;
        // The before snapshot must read clip.muted before the assignment below overwrites it;
        // otherwise both snapshots would hold the new value.
        UndoManager.ExportSettings before = new UndoManager.ExportSettings(timelineId, trackIndex);
        before.enabled = clip.muted;
        UndoManager.ExportSettings after = new UndoManager.ExportSettings(timelineId, trackIndex);
        after.enabled = muted;
        // The Java-side flag and the native engine are updated together, keeping later reads of
        // clip.muted in step with playback.
        clip.muted = muted;
        VENativeHelper.setClipMute(timelineId, pieceId, trackIndex, muted);
        UndoManager batcher = UndoManager.getInstance();
        batcher.addCommand(28, 28, before, after);
        batcher.currentBatch = null;
    }

    public ClipMuteListener(VolumeContext volume) {
        this.volume = volume;
    }
}
