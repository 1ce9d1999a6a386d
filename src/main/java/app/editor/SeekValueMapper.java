/*
 * Links a seek bar to a clip's speed and maps bar progress to a speed multiplier. The host picker
 * supplies the context.
 */
package app.editor;

import android.content.Context;
import android.widget.SeekBar;

import app.billing.BottomPicker;
import app.editor.text.Clip;
import util.EditorUtils;

public final class SeekValueMapper {
	public BottomPicker host;
	public Context context;
	public Clip clip;

	public SeekValueMapper(BottomPicker host, Clip project) {
		this.host = host;
		this.context = host.context;
		this.clip = project;
	}

	// Below the midpoint maps to 0.25..1.0, above it to 1.1..4.0, the midpoint itself is 1.0
	public static float progressToScale(SeekValueMapper mapper, SeekBar seekBar, int progress) {
		// At exactly the midpoint, both branches are skipped and the result stays 1.
		float val = 1;
		int mid = seekBar.getMax () / 2;
		if (progress != mid) {
			if (progress > mid) {
				// Floors to one decimal above the midpoint and to two below it; for example, a
				// mapped 1.37 becomes 1.3, and 0.678 becomes 0.67.
				val = (float) (Math.floor (
								EditorUtils.mapRange (progress, mid + 1, seekBar.getMax (), 1.1f, 4.0f) * 10) / 10.0);
			} else {
				val = (float) (Math.floor (EditorUtils.mapRange (progress, 0, mid - 1, 0.25f, 1.0f) * 100) / 100.0);
			}
		}

		return val;
	}
}
