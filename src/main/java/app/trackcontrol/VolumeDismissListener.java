/*
 * When the volume popup closes, compares the track's current volume with the one captured when it
 * opened. It records a single undo command only if they differ, so a whole drag of the bar becomes
 * one undo step.
 */
package app.trackcontrol;

import android.widget.PopupWindow;

import com.velnorel.videoelements.TrackHostImpl;
import com.velnorel.videoelements.UndoManager;

/**
 * Records a volume change for undo once the volume popup is closed.
 */
public final class VolumeDismissListener implements PopupWindow.OnDismissListener {
  public final TrackController controller;
  public final int initialVolume;

  @Override
  public final void onDismiss() {
    TrackController.TrackHost host = controller.host;
    int trackIndex = controller.trackIndex;
    int currentVolume = ((TrackHostImpl) host).outer.findTrackById(trackIndex).volume;

    if (initialVolume != currentVolume) {
      UndoManager.ExportSettings before = new UndoManager.ExportSettings(trackIndex, -1);
      // The volume goes into the snapshot's bitRate field. With 40 at open and 75 at close, before
      // holds 40 and after holds 75.
      before.bitRate = initialVolume;

      UndoManager.ExportSettings after = new UndoManager.ExportSettings(trackIndex, -1);
      after.bitRate = currentVolume;

      UndoManager undoManager = UndoManager.getInstance();
      undoManager.addCommand(24, 24, before, after);
      undoManager.currentBatch = null;
    }
  }

  public VolumeDismissListener(TrackController controller, int initialVolume) {
    this.controller = controller;
    this.initialVolume = initialVolume;
  }
}
