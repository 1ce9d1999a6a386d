/*
 * Turns an image file into a timeline track that shows one thumbnail and lasts a fixed three
 * seconds. insertItem resolves the stored path and registers the item natively. It then reads two
 * size values and the EXIF orientation, fills a Bitmap with pixels from native code, rotates it
 * for quarter turns, stores it in thumbnailRequest and asks the editor to redraw. createPiece then
 * builds a ThumbnailPiece from the frame count and duration that insertItem set. The owner must
 * implement TrackEditor.EditListener, since both methods cast it to that type.
 */
package app.editor.text;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import app.editor2.UriPathResolver;

import com.velnorel.videoelements.UndoManager;
import com.velnorel.videoelements.TrackEditor;
import com.velnorel.videoelements.VENativeHelper;
import com.velnorel.videoelements.VEElementBase;
import com.velnorel.videoelements.VideoRenderView;

import util.EditorUtils;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ThumbnailClip extends Track
{
    /**
     * Filled by a successful insertItem with the bitmap, a count of 1 and the two dimensions.
     */
    public Thumbnail thumbnailRequest;

    /**
     * The path stays in bottomText until insertItem parses it as a Uri; type 6 is what insertItem
     * hands to the native addTrackItem.
     */
    public ThumbnailClip(VEElementBase.ElementHost owner, VEElementBase timeline, int group, int index, String path)
    {
        super(owner, timeline, group, index);
        this.thumbnailRequest = new Thumbnail();
        this.bottomText = path;
        this.type = 6;
    }

    @Override
    public final Clip createPiece()
    {
        Clip thumbnailPiece = new ThumbnailPiece(timeline, this, this.owner, this.ownerId, this.index, EditorUtils.nextClipId());
        // Relies on trackId and durationMs from a successful insertItem; with trackId 90 and speed
        // 1.0 the position is 90.
        long position = (long) (this.trackId * thumbnailPiece.speed);
        thumbnailPiece.sourceEnd = this.trackId;
        thumbnailPiece.setPosition(position);
        thumbnailPiece.baseTime = 0;
        thumbnailPiece.playbackOffset = 0;
        thumbnailPiece.frameHeight = 0;
        // 150 pixels per second of duration, so 3000 ms gives 450.
        thumbnailPiece.pixelPosition = (int)((this.durationMs * 150 / 1000));

        pieces.add(thumbnailPiece);
        // The piece is registered natively before its frame range is set, under the same three
        // ids.
        VENativeHelper.addPiece(thumbnailPiece.timelineId, thumbnailPiece.pieceId, thumbnailPiece.trackIndex);
        VENativeHelper.updateFrameRange(thumbnailPiece.timelineId, thumbnailPiece.pieceId, thumbnailPiece.trackIndex, 0L, thumbnailPiece.baseTime, thumbnailPiece.positionTime);
        ((TrackEditor.EditListener)this.owner).onPieceAdded(thumbnailPiece.timelineId, thumbnailPiece.pieceId, thumbnailPiece.trackIndex);
        thumbnailPiece.transitionOut.resetAll();
        thumbnailPiece.transitionIn.resetDefaults();
        UndoManager.flush();
        return thumbnailPiece;
    }

    @Override
    public final void release()
    {
    }

    @Override
    public final int insertItem(final boolean notify)
    {
        // groupId holds the resolved path and is reused below to read EXIF data.
        groupId = UriPathResolver.resolve(((TrackEditor.EditListener)owner).trackEditor.activityContext, Uri.parse(this.bottomText));
        int errorCode = VENativeHelper.addTrackItem(ownerId, this.index, this.type, groupId, null, 0, false);

        // A non-zero code removes the half-added item and is still returned after the refresh; a
        // null info array returns -1 instead.
        if(errorCode != 0) {
            VENativeHelper.removeTrackItem(ownerId, this.index);
        } else {
            float[] info = VENativeHelper.getVideoInfo(ownerId, this.index);
            if (info == null) {
                VENativeHelper.removeTrackItem(ownerId, this.index);
                refreshEditor(notify);
                return -1;
            }
            this.lockState = (int)info[0];
            this.trimIn = (int)info[1];

            // Starts at 1, which is ORIENTATION_NORMAL, so when EXIF reading throws, the switch
            // below still yields 0 degrees.
            this.trimOut = 1;

            try {
                ExifInterface exif = new ExifInterface(groupId);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                this.trimOut = orientation;
            }
            catch (IOException e) {
                e.printStackTrace();
            }

            // Map the EXIF orientation to degrees; other values stay as read.
            switch (this.trimOut) {
                case ExifInterface.ORIENTATION_NORMAL:
                    this.trimOut = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    this.trimOut = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    this.trimOut = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    this.trimOut = 270;
                    break;
            }
            float aspect = this.lockState;
            float cellWidth = this.trimIn;
            int ch, cw;

            int thumbnailHeight = 120;
            // Height is fixed at 120 and width scales by trimIn / lockState: values 1080 and 1920
            // give 120 * 1920 / 1080 = 213 after truncation.
            int thumbnailWidth = (int)((thumbnailHeight) * (1.0f / (aspect / cellWidth)));
            // Four bytes per pixel plus 8 spare bytes, direct and little-endian for the native
            // call to fill.
            ByteBuffer buffer = ByteBuffer.allocateDirect(thumbnailWidth * thumbnailHeight * 4 + 8);
            buffer.order(ByteOrder.LITTLE_ENDIAN);

            VENativeHelper.getThumbnail(ownerId, this.index, buffer, this.trimOut);

            ((Buffer) buffer).rewind();
            byte[] array = new byte[thumbnailHeight * thumbnailWidth * 4];
            buffer.get(array);

            Bitmap image = Bitmap.createBitmap(thumbnailHeight, thumbnailWidth, Bitmap.Config.ARGB_8888);

            image.copyPixelsFromBuffer(ByteBuffer.wrap(array));


            // Only quarter turns rebuild the bitmap through a rotation matrix; 0, 180 and raw EXIF
            // codes keep the bitmap as filled.
            if (this.trimOut == 90 || this.trimOut == 270) {
                Matrix matrix = new Matrix();
                matrix.postRotate(this.trimOut);
                image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
                ch = thumbnailWidth;
                cw = thumbnailHeight;
            }
            else {
                ch = thumbnailHeight;
                cw = thumbnailWidth;
            }
            thumbnailRequest.bitmap = image;
            thumbnailRequest.count = 1;
            thumbnailRequest.width = ch;
            thumbnailRequest.height = cw;

            TrackEditor currentEditor = ((TrackEditor.EditListener)this.owner).trackEditor;
            // The editor's invalidate task is posted to the UI thread once the thumbnail is
            // stored.
            currentEditor.activity.runOnUiThread(currentEditor.invalidateTask);

            // After a quarter turn the two size values are swapped so that they describe the
            // rotated image.
            if (this.trimOut == 90 || this.trimOut == 270) {
                int temp = this.lockState;
                this.lockState = this.trimIn;
                this.trimIn = temp;
            }

            // Duration is fixed at 3000 ms rather than read from the source, so trackId becomes 30
            // * 3000 / 1000 = 90 frames.
            durationMs = 3000.0;

            int fps = VideoRenderView.FRAME_RATE;

            trackId = (int)(30 * 3000.0 / 1000.0);
        }
        refreshEditor(notify);
        return errorCode;
    }

    /**
     * Adds nothing to Clip and only forwards its constructor arguments.
     */
    public static final class ThumbnailPiece extends Clip
    {
        public ThumbnailPiece(VEElementBase timeline, Track track, VEElementBase.ElementHost owner, int timelineId, int trackIndex, int pieceId)
        {
            super(timeline, track, owner, timelineId, trackIndex, pieceId);
        }
    }
}
