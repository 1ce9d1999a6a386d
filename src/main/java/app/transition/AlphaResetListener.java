/*
 * One-shot listener that sets a view's transition alpha back to 1 when the transition ends.
 */
package app.transition;

import android.view.View;

public final class AlphaResetListener extends TransitionListenerBase {
	public final View target;

	@Override
	public final void onTransitionEnd(BaseTransition transition) {
		ViewAlphaUtils.alphaHelper.setTransitionAlpha(this.target, 1.0f);
		// Removing itself keeps it from firing again if the transition runs once more.
		transition.removeListener(this);
	}

	public AlphaResetListener(View view) {
		this.target = view;
	}
}
