/*
 * Copies each frame's animated float from a running animator into the interpolation of the bottom
 * sheet's shape drawable, and does nothing while the behavior has no drawable.
 */
package app.sheet;

import android.animation.ValueAnimator;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import shape.InterpolatingDrawable;

public final class SheetAnimationListener implements ValueAnimator.AnimatorUpdateListener
{
	public final BottomSheetBehavior behavior;

	public SheetAnimationListener(BottomSheetBehavior behavior)
	{
		this.behavior = behavior;
	}

	@Override
	public final void onAnimationUpdate(ValueAnimator animation)
	{
		float value = (float)animation.getAnimatedValue();

		InterpolatingDrawable mShapeDrawable = behavior.materialShapeDrawable;
		if(mShapeDrawable != null)
		{
			InterpolatingDrawable.DrawableState mDrawableState = mShapeDrawable.drawableState;
			// Skips the write and the redraw when the value is unchanged; otherwise it flags the
			// drawable dirty before requesting a redraw.
			if(mDrawableState.interpolation != value)
			{
				mDrawableState.interpolation = value;
				mShapeDrawable.dirty = true;
				mShapeDrawable.invalidateSelf();
			}
		}
	}
}
