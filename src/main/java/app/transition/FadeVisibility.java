/*
 * Visibility transition that fades views by animating their transition alpha. captureStartValues
 * records the current alpha alongside the visibility data. createFadeAnimator sets the start
 * alpha, builds an animator to the end alpha, and attaches listeners that restore alpha to 1 and
 * give the view a hardware layer during the fade.
 */
package app.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

public final class FadeVisibility extends VisibilityTransition {
	/**
	 * Returns null when start and end match, since there is nothing to animate; callers must
	 * accept a null animator.
	 */
	public final ObjectAnimator createFadeAnimator(View view, float startAlpha, float endAlpha) {
		if (startAlpha == endAlpha) {
			return null;
		}
		// Applied at once so the view shows the start alpha before the animator's first frame.
		ViewAlphaUtils.alphaHelper.setTransitionAlpha(view, startAlpha);
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, ViewAlphaUtils.transitionAlphaProperty, endAlpha);
		animator.addListener(new HardwareLayerListener(view));
		// Registered on the transition, not the animator, so alpha is also reset when the whole
		// transition ends.
		addListener(new AlphaResetListener(view));
		return animator;
	}

	@Override
	public final void captureStartValues(TransitionValueSet transitionValues) {
		captureVisibilityValues(transitionValues);
		// The current alpha is boxed into the shared values map under this key.
		transitionValues.values.put("android:fade:transitionAlpha", ViewAlphaUtils.alphaHelper.getTransitionAlpha(transitionValues.view));
	}

	public FadeVisibility(int mode) {
		// only the two lowest bits may be set
		if ((mode & (-4)) != 0) {
			// Mode 3 passes because both flags may be combined, while mode 4 is rejected because 4
			// & -4 is 4.
			throw new IllegalArgumentException("Only MODE_IN and MODE_OUT flags are allowed");
		}
		this.mode = mode;
	}

	// Renders the view on a hardware layer while it fades, then restores its alpha.
	public static final class HardwareLayerListener extends AnimatorListenerAdapter {
		public final View view;
		/**
		 * Records whether onAnimationStart added the layer, so onAnimationEnd removes only a layer
		 * this listener set.
		 */
		public boolean wasLayerChanged = false;

		@Override
		public final void onAnimationEnd(Animator animator) {
			// Alpha returns to 1 at the end of every run, so the view is left fully opaque.
			ViewAlphaUtils.alphaHelper.setTransitionAlpha(this.view, 1.0f);
			if (this.wasLayerChanged) {
				this.view.setLayerType(View.LAYER_TYPE_NONE, null);
			}
		}

		@Override
		public final void onAnimationStart(Animator animator) {
			// A layer is added only for views that overlap-render and have none.
			if (this.view.hasOverlappingRendering() && this.view.getLayerType() == View.LAYER_TYPE_NONE) {
				this.wasLayerChanged = true;
				this.view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			}
		}

		public HardwareLayerListener(View view) {
			this.view = view;
		}
	}
}
