package com.velnorel.videoelements;

import app.trackcontrol.TrackController;

/**
 * The host handed to every track row (TrackEditor.surfaceListener); the row listeners reach the
 * editor through outer.
 */
public final class TrackHostImpl implements TrackController.TrackHost {
    public final TrackEditor outer;

    public TrackHostImpl(TrackEditor outer) {
        this.outer = outer;
    }
}
