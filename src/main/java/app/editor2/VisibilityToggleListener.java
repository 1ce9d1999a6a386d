package app.editor2;

import android.widget.CompoundButton;
import android.widget.LinearLayout;

public final class VisibilityToggleListener implements CompoundButton.OnCheckedChangeListener {
	public final ColorPicker owner;
	public final LinearLayout layout;

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// 8 is View.GONE and 0 is View.VISIBLE.
		int visibility = 8;
		LinearLayout linearLayout = this.layout;
		if (isChecked) {
			visibility = 0;
		}
		linearLayout.setVisibility(visibility);
		// The controller is enabled only while the switch is on and the layout is shown.
		this.owner.controller.onToggle(isChecked);
	}

	public VisibilityToggleListener(ColorPicker colorPanel, LinearLayout linearLayout) {
		this.owner = colorPanel;
		this.layout = linearLayout;
	}
}
