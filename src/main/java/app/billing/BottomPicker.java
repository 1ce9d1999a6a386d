/*
 * Controls a bottom panel inside a LinearLayout: it finds a holder for one picker view, a seek bar
 * row and a value label, and forwards seek bar events to one ProgressListener. showView swaps the
 * holder's content and shows the panel. hide, called by the back button and by refresh, empties
 * the holder and hides the panel and the seek row. updateSeekState shows or hides the seek row
 * separately from the picker view. The listener field is read at each event, so it can be set
 * after construction, and events are dropped while it is null.
 */
package app.billing;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velnorel.videoelements.R;

public final class BottomPicker {

    public LinearLayout container;
    public Context context;
    public LinearLayout seekBarHolder;
    public SeekBar seekBar;
    public TextView seekValue;
    public FrameLayout pickerHolder;

    public ProgressListener listener;

    public BottomPicker(LinearLayout root) {
        container = root;
        context = root.getContext();
        pickerHolder = root.findViewById(R.id.bottom_picker_holder);
        seekBarHolder = root.findViewById(R.id.bottom_picker_seekbar_holder);
        seekBar = root.findViewById(R.id.bottom_picker_seekbar);
        seekValue = root.findViewById(R.id.bottom_picker_seek_value);
        // Both the label and the seek row start hidden and only appear through updateSeekState
        // with show true.
        seekValue.setVisibility(View.GONE);
        seekBarHolder.setVisibility(View.GONE);
        // back button setup
        View btn = root.findViewById(R.id.bottom_picker_back_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomPicker.this.hide();
            }
        });
        // Seek Bar Listener Fn
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    // fromUser is ignored, so the setProgress call in updateSeekState also reports
                    // PROGRESS_CHANGED whenever it changes the value.
                    listener.onProgress(PROGRESS_CHANGED, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    // The start of a drag always reports 0, not the bar's current position.
                    listener.onProgress(TRACKING_TOUCH_START,0);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    // The stop event carries the final position read back from the bar.
                    listener.onProgress(TRACKING_TOUCH_STOP,seekBar.getProgress());
                }
            }
        });
    }

    public final void hide() {
        // seekValue's visibility is not touched here; it is reset only by updateSeekState with
        // show false.
        pickerHolder.removeAllViews();
        container.setVisibility(View.GONE);
        seekBarHolder.setVisibility(View.GONE);
    }

    /**
     * The shown picker belongs to the clip it was opened for, so it is closed when the selection
     * changes or an undo or redo runs.
     */
    public final void refresh() {
        hide();
    }

    public final void showView(View v) {
        // Clearing first keeps the holder at a single child. The seek row's visibility is left as
        // it was.
        pickerHolder.removeAllViews();
        pickerHolder.addView(v);
        container.setVisibility(View.VISIBLE);
    }

    /**
     * setProgress clamps progress to the bar's range. With showVal false, seekValue keeps its
     * earlier visibility and text.
     */
    public final void updateSeekState(boolean show, int progress, boolean showVal, String val) {
        if (show) {
            seekBarHolder.setVisibility(View.VISIBLE);
            seekBar.setProgress(progress);
            if (showVal) {
                seekValue.setVisibility(View.VISIBLE);
                seekValue.setText(val);
            }
        } else {
            seekBarHolder.setVisibility(View.GONE);
            seekValue.setVisibility(View.GONE);
        }
    }

    /**
     * state is one of PROGRESS_CHANGED, TRACKING_TOUCH_START or TRACKING_TOUCH_STOP.
     */
    public interface ProgressListener {
        public void onProgress(int state,int progress);
    }

    /**
     * The state codes run start 0, changed 1, stop 2.
     */
    public static final int PROGRESS_CHANGED = 1;
    public static final int TRACKING_TOUCH_START = 0;
    public static final int TRACKING_TOUCH_STOP = 2;

}
