/*
 * Handles the transition duration bar of the effects panel. Every event with progress 1 or more
 * updates the seconds label. Only the end of a drag also sets the duration on the panel's clip,
 * for the in side when isEffectIn is true and the out side otherwise.
 */
package app.editor;

import app.billing.BottomPicker;
import app.editor.text.Clip;
import util.EditorUtils;

/**
 * Turns the 0..100 picker progress into a transition duration in microseconds and shows it in
 * seconds.
 */
public final class TransitionDurationListener
		implements BottomPicker.ProgressListener
{
	public final EffectsPanel owner;
	
	@Override
	public final void onProgress(int state, int progress)
	{
		// Progress 0 is ignored, so a zero duration is never shown or set.
		if (progress < 1)
			return;
		
		// Example: progress 50 maps to 1,500,000, which shows as "1.5 s".
		int mapped = (int) EditorUtils.mapRange(
				progress, 0F, 100F, 0F, 3_000_000F);
		// Float division keeps the fraction, so 750,000 shows as 0.75 s.
		float seconds = mapped / 1_000_000F;
		String str = String.valueOf(seconds) + " s";
		owner.playbackHost.seekValue.setText(str);
		// Only the end of a drag sets the duration; the start and each change update the label.
		if (state == BottomPicker.PROGRESS_CHANGED ||
				    state == BottomPicker.TRACKING_TOUCH_START)
			return;
		
		boolean useIn =
				owner.isEffectIn;
		Clip clip = owner.project;
		// The duration is applied only when the chosen side's media path differs from this fixed
		// string.
		boolean isCurrent =
				useIn ? !clip.mediaPathIn.equals("cec7ab1a-68dc-4d99-b990-8b8b85b34185") :
						!clip.mediaPathOut.equals("cec7ab1a-68dc-4d99-b990-8b8b85b34185");
		
		if (isCurrent)
		{
			// The mapped value, at most 3,000,000, is passed on unchanged together with the side
			// flag.
			owner.project.setTransitionDuration(mapped, useIn);
		}
	}
	
	public TransitionDurationListener(final EffectsPanel panel)
	{
		owner = panel;
	}
}
