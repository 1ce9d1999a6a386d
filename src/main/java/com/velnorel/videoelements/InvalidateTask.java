/*
 * Runnable that, each time it runs, asks the given track editor's wave view to redraw.
 */
package com.velnorel.videoelements;

public final class InvalidateTask implements Runnable {
	public final TrackEditor trackEditor;

	@Override
	public final void run() {
		trackEditor.waveView.invalidate();
	}

	public InvalidateTask(TrackEditor trackEditor) {
		super();
		this.trackEditor = trackEditor;
	}
}
