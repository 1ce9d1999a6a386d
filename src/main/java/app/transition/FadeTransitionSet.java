/*
 * Runs FadeVisibility with mode 2, then a bounds change, then FadeVisibility with mode 1, one
 * after another.
 */
package app.transition;

public final class FadeTransitionSet extends TransitionGroup {
	public FadeTransitionSet() {
		this.playTogether = false;
		addTransition(new FadeVisibility(2));
		addTransition(new ChangeBoundsTransition());
		addTransition(new FadeVisibility(1));
	}
}
