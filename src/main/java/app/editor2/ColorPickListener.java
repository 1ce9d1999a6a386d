/*
 * Forwards each color change from a ColorPickerView to the owning ColorPicker's controller as a
 * six-digit uppercase hex string.
 */
package app.editor2;

import com.jaredrummler.android.colorpicker.ColorPickerView;

public final class ColorPickListener implements ColorPickerView.OnColorChangedListener {
	public final ColorPicker owner;

	@Override
	public final void onColorChanged(int color) {
		// RGB part only, as six hex digits
		String hex = String.format("%06X", Integer.valueOf(color & 0xffffff));
		// For a color of 0x80FF8000, the string passed on is "FF8000".
		this.owner.controller.onHexChanged(hex);
	}

	public ColorPickListener(ColorPicker colorPanel) {
		this.owner = colorPanel;
	}
}
