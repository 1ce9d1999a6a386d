package app.editor;

import android.content.Context;
import android.os.Vibrator;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import util.EditorUtils;

/**
 * Shows the speed under the thumb while dragging and writes it to the clip when the drag ends.
 */
public final class SeekBarLabelListener implements SeekBar.OnSeekBarChangeListener {
	public final SeekValueMapper mapper;
	public final TextView label;

	public SeekBarLabelListener(SeekValueMapper mapper, TextView label) {
		this.mapper = mapper;
		this.label = label;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		float val = SeekValueMapper.progressToScale(mapper, seekBar, progress);
		label.setText(String.valueOf(val));
		label.setX(seekBar.getThumb().getBounds().left + EditorUtils.dpToPx(3.0f, mapper.context));
		// A short pulse when a user drag lands on 1.0 marks the normal-speed position.
		if (fromUser && val == 1.0f) {
			((Vibrator) mapper.context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(25);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		float val = SeekValueMapper.progressToScale(mapper, seekBar, seekBar.getProgress());
		// Formats to at most two decimals before storing, so 1.3f is saved as 1.3 rather than a
		// longer float expansion; with a decimal point whatever the locale, as parseFloat reads it.
		String formatted = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US)).format(val);
		mapper.clip.setSpeed(Float.parseFloat(formatted), true);
	}
}
