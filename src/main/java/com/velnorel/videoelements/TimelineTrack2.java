/*
 * Builds the editor's track with id 2: a TrackController view added to the container and a
 * matching native track. createElement makes a video, thumbnail or text clip, checks that its
 * media still exists, inserts it, and only then adds it to items and redraws the wave view; each
 * failure returns null.
 */
package com.velnorel.videoelements;

import android.content.Context;
import android.net.Uri;
import android.widget.FrameLayout;

import util.EditorUtils;
import app.editor.EditorElement;
import app.trackcontrol.TrackController;
import app.editor.text.TextTrack;
import app.editor.text.ThumbnailClip;
import app.editor.text.Track;
import app.editor.text.VideoTrackItem;
import app.editor2.DialogUtil;

public final class TimelineTrack2 extends VEElementBase {

    public TimelineTrack2(Context contextIn, int editorIdIn, ElementHost listenerIn, FrameLayout viewContainerIn, TrackController.TrackHost hostIn) {
        super(contextIn, editorIdIn, listenerIn, viewContainerIn);
        trackId = 2;

        timeline = new TrackController(contextIn, hostIn, editorIdIn, 2);
        viewContainerIn.addView(timeline.root);

        // Registers the track natively under the same editor id and the trackId 2 set above.
        VENativeHelper.addTrack(editorIdIn, trackId);
    }

    @Override
    public final Track createElement(int type, Object element, String path, boolean restoring) {
        Track item;
        switch (type) {
            case 5:
                // Each accepted type takes the next EditorUtils.nextElementId, even if the item is
                // rejected below.
                item = new VideoTrackItem(listener, this, editorId, EditorUtils.nextElementId ++, path);
                break;
            case 6:
                item = new ThumbnailClip(listener, this, editorId, EditorUtils.nextElementId ++, path);
                break;
            case 7:
                item = new TextTrack(listener, this, editorId, EditorUtils.nextElementId ++, (EditorElement) element);
                break;
            default:
                return null;
        }

        if (type != 7) {
            // Only types 5 and 6 are checked, as a text track is built from element and ignores
            // path.
            if (!Track.uriExists(((TrackEditor.EditListener)listener).trackEditor.activityContext, Uri.parse(path))) {
                // The item is refreshed with the restoring flag before the alert, then dropped
                // without being added to items.
                item.refreshEditor(restoring);
                DialogUtil.showAlert(((TrackEditor.EditListener)listener).trackEditor.activityContext, "Alert", "Dependency media file has been removed or deleted.", "OK");
                return null;
            }
        }

        int number = item.insertItem(restoring);
        // Any non-zero result from insertItem counts as failure, and the item is not added to
        // items.
        if (number != 0) {
            return null;
        }

        items.add(item);
        ((TrackEditor.EditListener)listener).trackEditor.waveView.invalidate();

        return item;
    }
}
