/*
 * Builds the controller row for one track. It inflates the row, wires the mute button to a
 * MuteClickListener and the menu button to a popup menu, and places the row vertically with
 * updateLayout. Both menu items share one TrackMenuClickListener, which is given the popup so it
 * can close it. Each time, tracks are looked up by trackIndex through the host cast to
 * TrackHostImpl.
 */
package app.trackcontrol;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.velnorel.videoelements.R;
import com.velnorel.videoelements.TrackHostImpl;
import com.velnorel.videoelements.VEElementBase;
import com.velnorel.videoelements.custom.VEImageButton;
import util.EditorUtils;

/**
 * The controller view shown for a single track.  It holds a mute button and a menu with
 * options for the track's volume and for removing the track.
 */
public final class TrackController implements Cloneable {
  /**
   * Has no methods; code here casts every host to TrackHostImpl to reach its tracks.
   */
  public static interface TrackHost {
  }

  public Context context;
  public View root;
  public int trackIndex;
  public TrackHost host;
  public VEImageButton recordButton;
  public VEImageButton muteButton;
  public int position;
  /**
   * Zoom factor that updateLayout applies to both the row's y position and its height; 1 leaves
   * them unscaled.
   */
  public float scale = 1.f;
  public int scrollOffset;
  public int waveHeight;

  public TrackController(Context context, TrackHost host, int trackIndex, int position) {
    this.context = context;
    this.trackIndex = trackIndex;
    this.host = host;
    this.position = position;

    Resources resources = context.getResources();
    waveHeight = (int) resources.getDimension(R.dimen.default_wave_height);

    LayoutInflater inflater =
        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflated with no parent, so the caller must add root to a layout. updateLayout casts its
    // params to FrameLayout.LayoutParams, so that parent must be a FrameLayout.
    root = inflater.inflate(R.layout.track_controller, null);

    recordButton = root.findViewById(R.id.track_controller_record_btn);
    muteButton = root.findViewById(R.id.track_controller_mute);

    VEImageButton menuButton = root.findViewById(R.id.track_controller_menu);
    menuButton.setOnClickListener(new View.OnClickListener(){
      @Override
      public void onClick(View v){
        TrackController controller = TrackController.this;

        LayoutInflater inflater =
            (LayoutInflater) controller.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View menu = inflater.inflate(R.layout.track_controller_menu, null);

        PopupWindow pw = new PopupWindow(
            menu, (int) EditorUtils.dpToPx(160, menuButton.getContext()),
            ViewGroup.LayoutParams.WRAP_CONTENT, true);
        TrackMenuClickListener clickListener =
            new TrackMenuClickListener(controller, menuButton, pw);

        LinearLayout removeTrack =
            menu.findViewById(R.id.track_controller_remove_track);
        VEElementBase element =
            ((TrackHostImpl) controller.host).outer.findTrackById(controller.trackIndex);
        // Hides the remove option for locked or selected tracks. The listener is still attached,
        // but a hidden row can't be clicked.
        if (element.locked || element.selected)
          removeTrack.setVisibility(View.GONE);
        removeTrack.setOnClickListener(clickListener);

        menu.findViewById(R.id.track_controller_menu_volume).setOnClickListener(clickListener);

        pw.setElevation(10);
        Rect location = EditorUtils.getViewRect(menuButton);

        pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Opens the menu at the button's right edge, 30 dp above its bottom.
        pw.showAtLocation(menuButton, Gravity.NO_GRAVITY, location.right,
            (int) (location.bottom - EditorUtils.dpToPx(30, controller.context)));
      }
    });

    muteButton.setOnClickListener(new MuteClickListener(host, trackIndex));
    recordButton.setVisibility(View.INVISIBLE);
  }

  public final void updateLayout() {
    // Snap to the start of the track's row, then apply zoom and scrolling.
    int y = (int) (((position / waveHeight) * waveHeight) * scale);
    // Integer division rounds position down to a multiple of waveHeight. With waveHeight 100,
    // position 250 and scale 1.5, y is 200 * 1.5 = 300, and a scrollOffset of 40 then moves the
    // row to 300 - 60 = 240.
    root.setY(y - (scrollOffset * scale));
    ((FrameLayout.LayoutParams) root.getLayoutParams()).height = (int) (waveHeight * scale);
    // Needed because the height was changed directly on the existing params object.
    root.requestLayout();
  }
}
