/*
 * Flips the mute flag of the track with the given index and records an undo command that holds the
 * flag from before and after the flip.
 */
package app.trackcontrol;

import android.view.View;

import com.velnorel.videoelements.TrackHostImpl;
import com.velnorel.videoelements.UndoManager;
import com.velnorel.videoelements.VEElementBase;

/**
 * Toggles the mute state of a track and records the change so it can be undone.
 */
public final class MuteClickListener implements View.OnClickListener {
  public final TrackController.TrackHost host;
  public final int trackIndex;

  @Override
  public final void onClick(View view) {
    VEElementBase element = ((TrackHostImpl) host).outer.findTrackById(trackIndex);

    UndoManager.ExportSettings before = new UndoManager.ExportSettings(trackIndex, -1);
    // The before snapshot stores the mute flag in its enabled field; the after snapshot is read
    // back from the track once the toggle is done.
    before.enabled = element.muted;

    element = ((TrackHostImpl) host).outer.findTrackById(trackIndex);
    // Flips the stored flag and passes the new value to setMuted in one expression. For example, a
    // muted track becomes unmuted and setMuted receives false.
    element.setMuted((element.muted = !element.muted));

    UndoManager.ExportSettings after = new UndoManager.ExportSettings(trackIndex, -1);
    after.enabled = ((TrackHostImpl) host).outer.findTrackById(trackIndex).muted;
    UndoManager undoManager = UndoManager.getInstance();
    undoManager.addCommand(23, 23, before, after);
    undoManager.currentBatch = null;
  }

  public MuteClickListener(TrackController.TrackHost host, int trackIndex) {
    this.host = host;
    this.trackIndex = trackIndex;
  }
}
