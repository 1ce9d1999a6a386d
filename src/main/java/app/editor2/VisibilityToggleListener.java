/*
 * Shows or hides a layout as a toggle changes and reports the new state to the owning
 * ColorPicker's controller.
 */
package app.editor2;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

public final class VisibilityToggleListener implements CompoundButton.OnCheckedChangeListener {
	public final ColorPicker owner;
	public final LinearLayout layout;

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// GONE rather than INVISIBLE, so an unchecked toggle also releases the layout's space.
		int visibility = View.GONE;
		if (isChecked) {
			visibility = View.VISIBLE;
		}
		this.layout.setVisibility(visibility);
		// The controller is told only after the visibility change.
		this.owner.controller.onToggle(isChecked);
	}

	public VisibilityToggleListener(ColorPicker colorPanel, LinearLayout linearLayout) {
		this.owner = colorPanel;
		this.layout = linearLayout;
	}
}
