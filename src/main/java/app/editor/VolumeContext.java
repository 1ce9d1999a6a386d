/*
 * Bundles the clip whose volume is edited with the picker editing it and that picker's context.
 */
package app.editor;

import android.content.Context;

import app.billing.BottomPicker;
import app.editor.text.Clip;

public final class VolumeContext
{
	public Clip clip;
	public Context context;
	public BottomPicker panel;

	public VolumeContext(BottomPicker panel, Clip clip)
	{
		this.panel = panel;
		this.context = panel.context;
		this.clip = clip;
	}
}
