/*
 * Exposes a bottom sheet dialog's dismiss behaviour to accessibility services. Node info
 * advertises a dismiss action only while the sheet is cancelable, and performing that action
 * cancels the sheet.
 */
package app.sheet;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import accessibility.NodeInfo;
import viewcompat.AccessibilityDelegateBase;

public final class SheetAccessibilityDelegate extends AccessibilityDelegateBase
{

	public final BottomSheetDialog sheet;

	public SheetAccessibilityDelegate(BottomSheetDialog sheet)
	{
		this.sheet = sheet;
	}

	@Override
	public final void onInitializeNodeInfo(View host, NodeInfo info)
	{
		// Fills in the standard node info first, so the dismiss settings below add to the
		// defaults.
		defaultDelegate.onInitializeAccessibilityNodeInfo(host, info.nodeInfo);

		if(sheet.cancelable)
		{
			info.addAction(AccessibilityNodeInfo.ACTION_DISMISS);
			info.setDismissable(true);
		}
		else
		{
			info.setDismissable(false);
		}
	}

	@Override
	public final boolean performAction(View host, int action, Bundle args)
	{
		if(action == AccessibilityNodeInfo.ACTION_DISMISS && sheet.cancelable)
		{
			sheet.cancel();
			return true;
		}

		// Any other action, or dismiss on a non-cancelable sheet, goes to the base handling.
		return super.performAction(host, action, args);
	}
}
