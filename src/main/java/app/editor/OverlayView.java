/*
 * A plain View over the preview that starts invisible and holds the clip it is shown for.
 * setVisible sets the shown flag, the clip and the visibility together and then redraws. A hide
 * call passes a null clip, so after one, clip is null.
 */
package app.editor;

import android.content.Context;
import android.view.View;

import app.editor.text.Clip;

/**
 * The layer over the preview, in render_view_holder above the VideoRenderView and sized with it by
 * VEEditorActivity.updatePreviewSize. It stands for one clip at a time; playback, the end of a
 * timeline scroll, an undo step and an aspect change hide it through setVisible(false, null).
 */
public final class OverlayView extends View {
	public Listener listener;
	public Clip clip;
	public boolean shown = false;

	public OverlayView(Context context, Listener listener) {
		super(context);
		this.listener = listener;
		setVisibility(View.INVISIBLE);
	}

	public final void setVisible(boolean visible, Clip target) {
		shown = visible;
		clip = target;
		setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		invalidate();
	}

	// The preview's size has changed (its layout params are already set).
	public final void refreshLayout() {
		requestLayout();
	}

	/**
	 * Declares no methods; the constructor only stores the listener.
	 */
	public interface Listener {
	}
}
