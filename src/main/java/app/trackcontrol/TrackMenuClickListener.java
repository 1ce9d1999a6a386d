/*
 * Handles the two items of a track's popup menu, chosen by view id. Volume opens a second popup
 * with a vertical seek bar, and remove deletes the track after recording an undo command; in every
 * case the menu popup passed in is then dismissed. The volume popup pairs a VolumeSeekBarListener,
 * which applies changes as they happen, with a VolumeDismissListener, which records one undo step
 * against the volume read before the popup opened.
 */
package app.trackcontrol;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.velnorel.videoelements.R;
import com.velnorel.videoelements.TrackHostImpl;
import com.velnorel.videoelements.UndoManager;
import com.velnorel.videoelements.VENativeHelper;
import com.velnorel.videoelements.VEElementBase;
import com.velnorel.videoelements.custom.VEImageButton;
import com.velnorel.videoelements.custom.VEVerticalSeekBar;
import util.EditorUtils;

/**
 * Handles clicks on the items of the track menu: opening the volume popup or removing the
 * track.  The menu is closed afterwards.
 */
public final class TrackMenuClickListener implements View.OnClickListener {
  public final TrackController controller;
  public final View anchor;
  public final PopupWindow popup;

  @Override
  public final void onClick(View view) {
    switch (view.getId()) {
      case R.id.track_controller_menu_volume: {
        TrackController.TrackHost host = controller.host;
        int trackIndex = controller.trackIndex;
        int trackVolume = ((TrackHostImpl) host).outer.findTrackById(trackIndex).volume;

        LayoutInflater inflater =
            (LayoutInflater) controller.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View menu = inflater.inflate(R.layout.volume_controller, null);

        PopupWindow pw = new PopupWindow(
            menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        VEVerticalSeekBar volumeBar = menu.findViewById(R.id.volume_bar);
        volumeBar.setOnSeekBarChangeListener(new VolumeSeekBarListener(controller));
        pw.setOnDismissListener(new VolumeDismissListener(controller, trackVolume));
        // The seek listener is attached before setProgress, so any callback from this call writes
        // back the volume the track already holds.
        volumeBar.setProgress(trackVolume);

        pw.setElevation(10);
        Rect location = EditorUtils.getViewRect(anchor);

        pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pw.showAtLocation(anchor, Gravity.NO_GRAVITY, location.right,
            (int) (location.bottom - EditorUtils.dpToPx(30, controller.context)));
        break;
      }
      case R.id.track_controller_remove_track: {
        TrackController.TrackHost host = controller.host;
        int trackIndex = controller.trackIndex;

        TrackHostImpl trackHostImpl = (TrackHostImpl) host;
        VEElementBase element = trackHostImpl.outer.findTrackById(trackIndex);

        UndoManager undoManager = UndoManager.getInstance();
        // Recorded before any row shifting or removal below, with the element's clone as the
        // before-state and no after-state.
        undoManager.addCommand(3, 3, element.clone(), null);
        undoManager.currentBatch = null;

        for (final VEElementBase trackEl : trackHostImpl.outer.tracks) {
          // Moves each track below the removed one up a row. With rows 0, 1 and 2 and row 1
          // removed, the track in row 2 becomes row 1 and lays itself out again.
          if (trackEl.row > element.row) {
            trackEl.row--;
            trackEl.updateLayout();
          }
        }

        element.container.removeView(element.timeline.root);

        VENativeHelper.removeTrack(element.editorId);
        // Removal comes after the loop over tracks, so the list is not changed while it is being
        // iterated.
        trackHostImpl.outer.tracks.remove(element);
        trackHostImpl.outer.waveView.invalidate();
        break;
      }
    }

    // Runs after either item and for any other id, closing the track menu; the volume popup stays
    // open on its own.
    this.popup.dismiss();
  }

  public TrackMenuClickListener(TrackController controller, VEImageButton anchor, PopupWindow popup) {
    this.controller = controller;
    this.anchor = anchor;
    this.popup = popup;
  }
}
