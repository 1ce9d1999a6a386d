/*
 * Puts the speed bar's thumb where the clip's speed falls, writes the speed into the label and
 * moves the label over the thumb.
 */
package app.editor;

import android.widget.SeekBar;
import android.widget.TextView;

import util.EditorUtils;

/**
 * Moves the thumb and label to match the clip's current speed, the reverse direction of
 * `progressToScale`.
 */
public final class SpeedLabelSync implements Runnable {
	public final SeekValueMapper mapper;
	public final SeekBar seekBar;
	public final TextView label;

	public SpeedLabelSync(SeekValueMapper mapper, SeekBar seekBar, TextView label) {
		this.mapper = mapper;
		this.seekBar = seekBar;
		this.label = label;
	}

	@Override
	public void run() {
		float speed = mapper.clip.speed;
		// Exactly 1.0 keeps the thumb on the midpoint, for example 50 when max is 100.
		int mid = seekBar.getMax () / 2;
		if (speed != 1.0f) {
			if (speed > 1.0f) {
				// Speeds above 1 use the range 1.1..4.0 against mid + 1..max, which is 51..100
				// when max is 100.
				mid = (int) EditorUtils.mapRange (speed, 1.1f, 4.0f, mid + 1, seekBar.getMax ());
			} else {
				// Speeds below 1 use 0.25..1.0 against 0..mid - 1, which is 0..49 when max is 100.
				mid = (int) EditorUtils.mapRange (speed, 0.25f, 1.0f, 0.0f, mid - 1);
			}
		}
		seekBar.setProgress (mid);
		// The label shows the raw float, such as 1.5 or 0.25.
		label.setText(String.valueOf(mapper.clip.speed));

		// Placed after `setProgress` so the thumb bounds already reflect the new position.
		label.setX(seekBar.getThumb().getBounds().left + EditorUtils.dpToPx(3.0f, mapper.context));
	}
}
