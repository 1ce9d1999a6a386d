/*
 * On a click, cancels the bottom sheet dialog if it is cancelable, showing and allowed by its
 * theme to close on outside touch.
 */
package app.sheet;

import android.content.res.TypedArray;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class SheetOutsideTouchListener implements View.OnClickListener
{

	public final BottomSheetDialog sheet;

	public SheetOutsideTouchListener(BottomSheetDialog sheet)
	{
		this.sheet = sheet;
	}

	@Override
	public final void onClick(View view)
	{
		if(sheet.cancelable && sheet.isShowing())
		{
			// Reads windowCloseOnTouchOutside from the theme on the first qualifying click,
			// defaulting to true, and caches it on the sheet so later clicks skip the lookup.
			if(!sheet.canceledOnTouchOutsideSet)
			{
				TypedArray array = sheet.getContext().obtainStyledAttributes(
						new int[]{ android.R.attr.windowCloseOnTouchOutside });
				sheet.canceledOnTouchOutside = array.getBoolean(0, true);
				array.recycle();
				sheet.canceledOnTouchOutsideSet = true;
			}

			if(sheet.canceledOnTouchOutside)
			{
				sheet.cancel();
			}
		}
	}
}
