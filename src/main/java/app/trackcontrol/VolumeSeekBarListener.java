/*
 * Writes each progress value of the volume bar straight to the track, both into the element's
 * volume field and to the native side through its editor id.
 */
package app.trackcontrol;

import android.widget.SeekBar;

import com.velnorel.videoelements.TrackHostImpl;
import com.velnorel.videoelements.VENativeHelper;
import com.velnorel.videoelements.VEElementBase;

/**
 * Applies the volume chosen on the volume bar to the track.
 */
public final class VolumeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
  public final TrackController controller;

  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    TrackController.TrackHost host = controller.host;
    int trackIndex = controller.trackIndex;
    VEElementBase element = ((TrackHostImpl) host).outer.findTrackById(trackIndex);

    // Applies changes made in code as well as drags, since fromUser is ignored. No undo is
    // recorded here; VolumeDismissListener does that once the popup closes.
    element.volume = progress;
    VENativeHelper.setVolume(element.editorId, progress);
  }

  @Override
  public final void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public final void onStopTrackingTouch(SeekBar seekBar) {
  }

  public VolumeSeekBarListener(TrackController controller) {
    this.controller = controller;
  }
}
