/*
 * Accessibility command that moves a bottom sheet to the one state fixed at construction, and
 * always reports the command as handled.
 */
package app.sheet;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import accessibility.ViewCommand;

public final class SheetActionListener implements ViewCommand
{
	public final BottomSheetBehavior behavior;
	public final int state;

	public SheetActionListener(BottomSheetBehavior behavior, int state)
	{
		this.behavior = behavior;
		this.state = state;
	}

	@Override
	public final boolean perform(View child)
	{
		behavior.setState(state);
		return true;
	}
}
