package app.editor;

import android.widget.CompoundButton;

import app.editor.text.Clip;
import com.velnorel.videoelements.CommandBatcher;
import com.velnorel.videoelements.VENativeHelper;

public final class ClipMuteListener implements CompoundButton.OnCheckedChangeListener {
    public final VolumeContext volume;

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean muted) {
        Clip clip = this.volume.clip;
        int timelineId = clip.timelineId;
        int pieceId = clip.pieceId;
        int trackIndex = clip.trackIndex;
        CommandBatcher.ExportSettings before = new CommandBatcher.ExportSettings(timelineId, trackIndex);
        before.enabled = clip.muted;
        CommandBatcher.ExportSettings after = new CommandBatcher.ExportSettings(timelineId, trackIndex);
        after.enabled = muted;
        clip.muted = muted;
        VENativeHelper.setClipMute(timelineId, pieceId, trackIndex, muted);
        CommandBatcher batcher = CommandBatcher.getInstance();
        batcher.addCommand(28, 28, before, after);
        batcher.pending = null;
    }

    public ClipMuteListener(VolumeContext volume) {
        this.volume = volume;
    }
}
