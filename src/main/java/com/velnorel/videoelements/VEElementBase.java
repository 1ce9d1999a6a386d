/*
 * Base for editor elements that own a list of tracks and mirror them into the native engine
 * through VENativeHelper. addElement registers a track and each of its clips natively and replays
 * their stored settings. removeElement undoes that and asks the render view to drop the track. The
 * element also keeps its row, mute state and native editorId, and setMuted and updateLayout push
 * these to the track controller and the native side. clone copies the element with freshly cloned
 * tracks.
 */
package com.velnorel.videoelements;

import android.content.Context;
import android.widget.FrameLayout;

import app.editor.text.Clip;
import app.editor.text.TextTrack;
import app.editor.text.Track;
import app.editor.text.VideoTrackItem;
import app.trackcontrol.TrackController;

import java.util.ArrayList;

public abstract class VEElementBase implements Cloneable {
    public Context context;
    public ElementHost listener;
    /**
     * Pixel offset of the row, set by updateLayout as row times the wave height.
     */
    public int yOffset = 0;
    public int row = 0;
    public boolean locked = false;
    public boolean selected = false;
    public TrackController timeline;
    /**
     * Tracks added by addElement; clone gives each copy a new list of cloned tracks.
     */
    public ArrayList<Track> items = new ArrayList<>();
    public FrameLayout container;
    public boolean muted = false;
    public boolean visible = true;
    public int volume = 100;
    public int trackId;
    /**
     * Id passed to VENativeHelper for calls about the whole element, such as mute state and y
     * index.
     */
    public int editorId;

    public VEElementBase(Context context, int editorId, ElementHost listener, FrameLayout container) {
        this.context = context;
        this.editorId = editorId;
        this.listener = listener;
        this.container = container;
    }

    public interface ElementHost {
        Clip findClipById(int id);

        void onPieceAdded(int timelineId, int pieceId, int clipId);

        void onEffectChanged(Clip clip, int id, int value);

        void onValueChanged(Clip clip, int id, int value);

        void updateMaskTexture(Clip clip, int id, byte[] data);

        Clip findAdjacentClip(Clip item, boolean toRight);

        void notifyTransitionChanged(Clip item, String name, long length, int slot);
    }

    /**
     * The base version builds nothing and returns null.
     */
    public Track createElement(int type, Object element, String path, boolean needCache) {
        return null;
    }

    public final void addElement(Track track) {
        // The track is inserted and added to items before its pieces are wired to it.
        track.insertItem(false);
        items.add(track);

        // Each piece is tied back to its track and timeline, registered natively with its frame
        // range and announced to the host. Its labels, transitions, media paths and speed are then
        // reapplied from its own stored values, each with a false flag.
        for (Clip piece : track.pieces) {
            piece.track = track;
            piece.owner = track.timeline;
            VENativeHelper.addPiece(piece.timelineId, piece.pieceId, piece.trackIndex);
            VENativeHelper.updateFrameRange(piece.timelineId, piece.pieceId, piece.trackIndex, piece.sourceStart, piece.playbackOffset, piece.outPoint);
            piece.listener.onPieceAdded(piece.timelineId, piece.pieceId, piece.trackIndex);
            piece.setLabelBottom(piece.labelBottom, false);
            piece.setTransition(0, piece.transitionInName, false);
            piece.setTransition(1, piece.transitionOutName, false);
            piece.swapWith(piece.mediaPathIn, true, false);
            piece.swapWith(piece.mediaPathOut, false, false);
            piece.setLabelTop(piece.labelTop, false);
            piece.transitionIn.dispatchAll();
            piece.transitionOut.publishAll();
            piece.setSpeed(piece.speed, false);

            // Type 7 passes a text piece its layers through onEvent.
            if (track.type == 7)
                piece.onEvent(((TextTrack.TextPiece) piece).layers);
            else if (track.type == 5) {
                // a video track only accepts video pieces
                VideoTrackItem.VideoPiece videoPiece = (VideoTrackItem.VideoPiece) piece;
            }
        }
    }

    /**
     * Native pieces are removed before the list is cleared. listener must be a
     * TrackEditor.EditListener, or the cast throws.
     */
    public final void removeElement(Track track) {
        for (Clip piece : track.pieces) {
            VENativeHelper.removePiece(piece.timelineId, piece.pieceId, piece.trackIndex);
        }
        track.pieces.clear();
        VENativeHelper.removeTrackItem(track.ownerId, track.index);
        TrackEditor.EditListener editListener = (TrackEditor.EditListener) listener;
        // command 16 asks the renderer to drop the track
        VideoRenderView.RenderCommand command = new VideoRenderView.RenderCommand();
        command.type = 16;
        command.itemId = track.ownerId;
        command.trackId = track.index;
        // The command is queued first, then a render is requested so the queued drop gets
        // processed.
        editListener.trackEditor.editorView.queueCommand(command);
        editListener.trackEditor.editorView.requestRender();

        // Only the first item with a matching index is removed; breaking right after remove also
        // stops the for-each loop from continuing over a list it just changed.
        for (Track track1 : items) {
            if (track1.index == track.index) {
                items.remove(track1);
                break;
            }
        }
    }

    /**
     * Object.clone copies fields shallowly, so context, listener, timeline and container stay
     * shared while items becomes a new list of track clones. Because the class implements
     * Cloneable, the catch is not reached in practice; null would be returned only there.
     */
    @Override
    public final VEElementBase clone() {
        VEElementBase element = null;
        try {
            element = (VEElementBase) super.clone();
            element.items = new ArrayList<>();
            for (Track track : items) {
                element.items.add(track.clone());
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return element;
    }

    public final void setMuted(boolean val) {
        // Updates the field, the controller's mute icon and the native mute state for editorId;
        // timeline must be set before calling.
        muted = val;
        timeline.muteButton.setImageResource(val ? R.drawable.vol_off : R.drawable.vol_on);

        VENativeHelper.setMuteState(editorId, val);
    }

    public final void updateLayout() {
        // For example, row 2 with a wave height of 60 px gives yOffset 120, which becomes the
        // controller's position, while the native side receives the row itself.
        int h = (int) context.getResources().getDimension(R.dimen.default_wave_height);
        yOffset = row * h;
        timeline.position = yOffset;
        timeline.updateLayout();

        VENativeHelper.setYIndex(editorId, row);
    }
}
