/*
 * Receives the wave view's callbacks for clip selection, scroll end and seek, and passes them on
 * to the track editor and the editor activity. It reaches the activity through the editor
 * callback, cast to VEEditorActivity.EditorListener. A seekPending flag on that listener links two
 * of the callbacks: onClipSelected sets it, and the next onScrollEnd skips its own native seek and
 * clears it. onSeek pauses playback if it is running, turns the centre of the visible timeline
 * into a frame, seeks there and scrolls the editor to the same offset.
 */
package com.velnorel.videoelements;

import android.content.res.ColorStateList;

import app.editor.text.Clip;
import com.velnorel.videoelements.custom.VEImageButton;
import util.EditorUtils;
import app.trackcontrol.WaveView;

public final class TimelineCallback implements WaveView.WaveCallbacks {
	public TimelineCallback(TrackEditor trackEditor) {
		super();
		this.trackEditor = trackEditor;
	}

	public final TrackEditor trackEditor;

	public final void onClipSelected(Clip clip) {
		trackEditor.setSelectedClip(clip);
		VEEditorActivity.EditorListener callback = (VEEditorActivity.EditorListener) trackEditor.editorCallback;
		callback.seekPending = true;

		VEImageButton button = callback.activity.selectionButton;

		// The tint and the timeline selection change only when the button's state disagrees with
		// the new selection, so tapping one clip after another leaves the button on and untouched.
		if (button.on && clip == null) {
			button.setOnOff(false);
			VEEditorActivity activity = callback.activity;
			activity.selectionButton.setImageTintList(ColorStateList.valueOf(activity.getResources().getColor(R.color.white)));
			callback.activity.timelineManager.clearSelection();
		} else if (!button.on && clip != null) {
			button.setOnOff(true);
			VEEditorActivity activity = callback.activity;
			activity.selectionButton.setImageTintList(ColorStateList.valueOf(activity.getResources().getColor(R.color.theme_blue)));
		}

		callback.activity.bottomPicker.refresh();
	}

	public final void onScrollEnd() {
		VEEditorActivity.EditorListener callback = (VEEditorActivity.EditorListener) trackEditor.editorCallback;
		if (!callback.seekPending) {
			VENativeHelper.seekTo((int) EditorUtils.currentFrame, 2);
		}

		callback.seekPending = false;
		callback.activity.overlayView.setVisible(false, null);
		((VEEditorActivity.EditorListener) trackEditor.editorCallback).refreshClips();
		trackEditor.waveView.invalidate();
	}

	public final void onSeek(int position) {
		TrackEditor.EditorCallback callback = trackEditor.editorCallback;
		float offset = position;
		VEEditorActivity.EditorListener listener = (VEEditorActivity.EditorListener) callback;
		if (VEEditorActivity.isPlaying) {
			listener.activity.playButton.performClick();
		}

		// convert the scroll offset at the centre of the timeline into a frame position
		int frame = (int) ((int) (listener.activity.timelineManager.waveView.getWidth() / 2 + offset)
				/ listener.activity.pixelsPerFrame);
		VENativeHelper.seekTo((int) (EditorUtils.currentFrame = frame <= 0 ? 1 : frame), 1);
		listener.activity.updateElapsedTime(false);
		trackEditor.scrollTo(position);
	}
}
