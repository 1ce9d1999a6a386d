/*
 * ViewHelper callback that only holds the bottom sheet behavior it was built for and overrides no
 * callback methods.
 */
package app.sheet;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import viewutil.ViewHelper;

public final class SheetStateCallback implements ViewHelper.Callback
{
	public final BottomSheetBehavior behavior;

	public SheetStateCallback(BottomSheetBehavior behavior)
	{
		this.behavior = behavior;
	}

}
