/*
 * Runs on the main thread and invalidates the editor's waveform view so that it redraws.
 */
package app.editor.text;

import com.velnorel.videoelements.TrackEditor;

public final class WaveformRefresher implements Runnable
{
    public final WaveformClip clip;

    public WaveformRefresher(WaveformClip clip)
    {
        this.clip = clip;
    }

    @Override
    public final void run()
    {
        TrackEditor currentEditor = ((TrackEditor.EditListener)this.clip.owner).trackEditor;
        currentEditor.waveView.invalidate();
    }
}
