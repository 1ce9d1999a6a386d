/*
 * Builds a timeline track whose trackId is always 1. The constructor attaches a TrackController
 * view to trackLin and registers the track with VENativeHelper, and createElement adds
 * WaveformClip items for media paths.
 */
package com.velnorel.videoelements;

import android.content.Context;
import android.net.Uri;
import android.widget.FrameLayout;

import util.EditorUtils;
import app.editor.text.Track;
import app.editor.text.WaveformClip;
import app.trackcontrol.TrackController;
import app.editor2.DialogUtil;

public class TimelineTrack extends VEElementBase {
    public TimelineTrack(Context context, int editorId, ElementHost listener, FrameLayout trackLin, TrackController.TrackHost host) {
        super(context, editorId, listener, trackLin);

        trackId = 1;
        timeline = new TrackController(context, host, this.editorId, 1);
        trackLin.addView(timeline.root);
        VENativeHelper.addTrack(this.editorId, trackId);
    }

    @Override
    public Track createElement(int type, Object data, String path, boolean undo) {

        WaveformClip element = new WaveformClip(listener, this, editorId, EditorUtils.nextElementId++, path);

        if(!Track.uriExists(((TrackEditor.EditListener) listener).trackEditor.activityContext, Uri.parse(path))) {
            element.refreshEditor(undo);
            DialogUtil.showAlert(((TrackEditor.EditListener) listener).trackEditor.activityContext, "Alert",
                    "Dependency media file has been removed or deleted.", "OK");
            return null;
        }
        if(element.insertItem(undo) != 0)  return null;

        items.add(element);
        ((TrackEditor.EditListener) listener).trackEditor.waveView.invalidate();
        return element;
    }
}
