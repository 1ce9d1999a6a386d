/*
 * Represents one video clip on the editor timeline. insertItem hands the media to the native layer
 * (VENativeHelper) under the ownerId and index pair and reads back its dimensions, frame rate and
 * duration. It then starts thumbnail and audio-position work on background threads. createPiece
 * builds a VideoPiece covering the whole track, registers it natively and notifies the owner.
 * Every owner access casts it to EditListener.
 */
package app.editor.text;

import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.velnorel.videoelements.TrackEditor.EditListener;
import com.velnorel.videoelements.VENativeHelper;
import com.velnorel.videoelements.VEElementBase;
import com.velnorel.videoelements.VideoRenderView;

import java.util.ArrayList;

import util.EditorUtils;

import app.editor2.DialogUtil;
import app.editor2.UriPathResolver;

public final class VideoTrackItem extends Track {

    public float frameRate = 0.0F;
    public boolean prepared = false;
    public ArrayList<Track.Thumbnail> thumbnails = new ArrayList<>();
    public ArrayList<Pair<Long, Long>> trimRanges = new ArrayList<>();
    public int originalWidth = 0;
    public int originalHeight = 0;

    /**
     * bottomText keeps the media path, which insertItem later parses as a URI string; type 5 is
     * the value passed to the native addTrackItem call.
     */
    public VideoTrackItem(VEElementBase.ElementHost owner, VEElementBase timeline, int ownerId, int index, String path) {
        super(owner, timeline, ownerId, index);
        this.bottomText = path;
        this.type = 5;
    }

    @Override
    public final Clip createPiece() {
        int pieceId = EditorUtils.nextClipId();
        Clip piece = new VideoPiece(this.timeline, this, this.owner, this.ownerId, this.index, pieceId);
        // trackId holds the frame count computed in insertItem, so the position is that count
        // scaled by the piece's speed, while sourceEnd takes the unscaled count.
        long position = (long) (this.trackId * piece.speed);
        piece.sourceEnd = this.trackId;
        piece.setPosition(position);
        piece.baseTime = 0;
        piece.playbackOffset = 0;
        piece.frameHeight = 0;
        // Converts the duration to pixels at 150 per second: a 2000 ms track gives 2000 × 150 /
        // 1000 = 300.
        piece.pixelPosition = (int) ((double) this.durationMs * 150.0 / 1000.0);
        this.pieces.add(piece);
        VENativeHelper.addPiece(piece.timelineId, piece.pieceId, piece.trackIndex);
        VENativeHelper.updateFrameRange(piece.timelineId, piece.pieceId, piece.trackIndex, 0, piece.baseTime, piece.positionTime);
        ((EditListener) this.owner).onPieceAdded(piece.timelineId, piece.pieceId, piece.trackIndex);
        piece.transitionIn.dispatchAll();
        piece.transitionOut.publishAll();
        return piece;
    }

    @Override
    public final int insertItem(boolean showDialog) {
        // The resolved path is kept in groupId as well as handed to the native layer.
        String resolvedPath = UriPathResolver.resolve(((EditListener) this.owner).trackEditor.activityContext, Uri.parse(this.bottomText));
        this.groupId = resolvedPath;
        int result = VENativeHelper.addTrackItem(this.ownerId, this.index, this.type, resolvedPath, null, 0, false);
        // A nonzero native result rejects the file: the partly added item is removed, the editor
        // refreshed, the code shown in an alert and returned to the caller.
        if (result != 0) {
            VENativeHelper.removeTrackItem(this.ownerId, this.index);
            refreshEditor(showDialog);
            DialogUtil.showAlert(((EditListener) this.owner).trackEditor.activityContext, "Error", "Unsupported file format, " + result, null);
            return result;
        }
        float[] info = VENativeHelper.getVideoInfo(this.ownerId, this.index);
        // Without video info the item cannot be sized, so it is removed again and -1 is returned,
        // with no alert.
        if (info == null) {
            VENativeHelper.removeTrackItem(this.ownerId, this.index);
            refreshEditor(showDialog);
            return -1;
        }
        // Queue a render command for this item and redraw.
        EditListener listener = (EditListener) this.owner;
        VideoRenderView.RenderCommand command = new VideoRenderView.RenderCommand();
        command.type = 15;
        command.itemId = this.ownerId;
        command.trackId = this.index;
        listener.trackEditor.editorView.queueCommand(command);
        listener.trackEditor.editorView.requestRender();
        // lockState and trimIn take info[0] and info[1], swapped when trimOut is 90 or 270; that
        // check reads trimOut as it stood before info[4] overwrites it below.
        this.originalWidth = (int) info[0];
        this.originalHeight = (int) info[1];
        this.lockState = (int) info[0];
        this.trimIn = (int) info[1];
        if (this.trimOut == 90 || this.trimOut == 270) {
            this.lockState = (int) info[1];
            this.trimIn = (int) info[0];
        }
        this.frameRate = info[2];
        this.durationMs = info[3];
        this.trimOut = (int) info[4];
        // Frame count at a fixed 30 per second: durationMs 2000 gives 30 × 2000 / 1000 = 60.
        this.trackId = (int) (30.0 * this.durationMs / 1000.0);
        app.editor.text.LoadingDialog dialog = null;
        if (showDialog) {
            dialog = new app.editor.text.LoadingDialog(((EditListener) this.owner).trackEditor.waveView.getContext());
            dialog.builder.setView(dialog.contentView);
            dialog.alertDialog = dialog.builder.create();
            dialog.alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.alertDialog.show();
        }
        // The dialog is null when showDialog is false and is still passed on; dismissal is posted
        // to the main looper, and both background threads receive this track.
        new Handler(Looper.getMainLooper()).post(new DismissDialogTask(dialog));
        refreshEditor(showDialog);
        new Thread(new ThumbnailTask(this)).start();
        new Thread(new AudioPositionTask(this)).start();
        return result;
    }

    @Override
    public final void release() {
        // Queue a render command for this item and redraw.
        EditListener listener = (EditListener) this.owner;
        VideoRenderView.RenderCommand command = new VideoRenderView.RenderCommand();
        command.type = 15;
        command.itemId = this.ownerId;
        command.trackId = this.index;
        listener.trackEditor.editorView.queueCommand(command);
        listener.trackEditor.editorView.requestRender();
    }

    /**
     * Clip subclass built by createPiece; it only replaces finalize with an empty body.
     */
    public static final class VideoPiece extends Clip {

        public VideoPiece(VEElementBase timeline, Track track, VEElementBase.ElementHost host, int ownerId, int trackIndex, int pieceId) {
            super(timeline, track, host, ownerId, trackIndex, pieceId);
        }

        @Override
        public final void finalize() {
            // Deliberately does nothing.
        }
    }
}
