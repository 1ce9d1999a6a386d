/*
 * Turns user drags on three seek bars into values for the owning ColorPicker's controller and
 * updates a label for each. Which bars respond depends on owner.mode: mode 1 drives only the width
 * bar, mode 2 drives width and both offsets, and any other mode ignores all three. Width is mapped
 * from the bar's 0..max onto 0..100, and the offsets onto -100..100. The controller gets a
 * property index with each value: 1 for width, 2 for offset X, 3 for offset Y.
 */
package app.editor2;

import android.widget.SeekBar;
import android.widget.TextView;

import com.velnorel.videoelements.R;
import util.EditorUtils;

public final class TextEditSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	public final ColorPicker owner;
	public final SeekBar widthBar;
	public final TextView widthLabel;
	public final SeekBar offsetXBar;
	public final TextView offsetXLabel;
	public final SeekBar offsetYBar;
	public final TextView offsetYLabel;

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
		// Changes made by code, not by the user, are ignored so they do not echo back to the
		// controller.
		if (!fromUser) {
			return;
		}
		float value;
		int mapped;
		switch (seekBar.getId()) {
			case R.id.text_edit_color_seekbar1:
				if (this.owner.mode == 1) {
					value = this.widthBar.getMax();
					// The bar's maximum is read at each event rather than cached; the int cast
					// truncates toward zero, so 37.9 becomes 37.
					mapped = (int) EditorUtils.mapRange(progressValue, 0.0f, value, 0.0f, 100.0f);
					// In mode 1 the label shows the raw progress while the controller still
					// receives the mapped value.
					this.widthLabel.setText("Width - " + progressValue);
					this.owner.controller.onProgress(1, mapped);
				} else if (this.owner.mode != 2) {
				} else {
					value = this.widthBar.getMax();
					mapped = (int) EditorUtils.mapRange(progressValue, 0.0f, value, 0.0f, 100.0f);
					// Unlike mode 1, the label shows the mapped value, so the same bar position
					// reads differently between modes.
					this.widthLabel.setText("Width - " + mapped);
					this.owner.controller.onProgress(1, mapped);
				}
				break;
			case R.id.text_edit_color_seekbar2:
				if (this.owner.mode == 2) {
					value = this.offsetXBar.getMax();
					// Offset values can be negative; the cast truncates toward zero, turning -12.7
					// into -12, not -13.
					mapped = (int) EditorUtils.mapRange(progressValue, 0.0f, value, -100.0f, 100.0f);
					this.offsetXLabel.setText("Offset X - " + mapped);
					this.owner.controller.onProgress(2, mapped);
				}
				break;
			case R.id.text_edit_color_seekbar3:
				if (this.owner.mode == 2) {
					value = this.offsetYBar.getMax();
					mapped = (int) EditorUtils.mapRange(progressValue, 0.0f, value, -100.0f, 100.0f);
					this.offsetYLabel.setText("Offset Y - " + mapped);
					this.owner.controller.onProgress(3, mapped);
				}
				break;
			// Any other seek bar that shares this listener is ignored.
			default:
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Bars and labels come in pairs in the order width, offset X, offset Y.
	 */
	public TextEditSeekBarListener(ColorPicker colorPanel, SeekBar seekBar, TextView textView, SeekBar seekBar2, TextView textView2, SeekBar seekBar3, TextView textView3) {
		this.owner = colorPanel;
		this.widthBar = seekBar;
		this.widthLabel = textView;
		this.offsetXBar = seekBar2;
		this.offsetXLabel = textView2;
		this.offsetYBar = seekBar3;
		this.offsetYLabel = textView3;
	}
}
