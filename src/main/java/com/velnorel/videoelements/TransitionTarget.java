/*
 * Carries a timeline callback, a clip and a boolean into an EffectsPanel effect-selection
 * listener; the three final fields are set once by the constructor.
 */
package com.velnorel.videoelements;

import app.editor.EffectsPanel;
import app.editor.text.Clip;

public final class TransitionTarget implements EffectsPanel.EffectSelectionListener {

    public final TimelineCallback source;
    public final Clip surface;
    public final boolean flag;

    public TransitionTarget(TimelineCallback source, Clip surface, boolean flag) {
        this.source = source;
        this.surface = surface;
        this.flag = flag;
    }
}
