/*
 * Turns an audio file into a timeline track whose duration comes from native audio info.
 * insertItem resolves the path, registers the item and derives a frame count at 30 per second. It
 * then starts a WaveformLoader thread that fills waveform later. createPiece builds a
 * WaveformPiece from those values and registers it natively.
 */
package app.editor.text;

import android.net.Uri;

import app.editor2.UriPathResolver;

import com.velnorel.videoelements.UndoManager;
import com.velnorel.videoelements.TrackEditor;
import com.velnorel.videoelements.VENativeHelper;
import com.velnorel.videoelements.VEElementBase;
import com.velnorel.videoelements.VideoRenderView;

import util.EditorUtils;

public final class WaveformClip extends Track
{
    /**
     * Starts with one zero entry; WaveformLoader appends each chunk after it by replacing the
     * array.
     */
    public int[] waveform;

    public WaveformClip(VEElementBase.ElementHost owner, VEElementBase timeline, int group, int index, String name)
    {
        super(owner, timeline, group, index);
        this.waveform = new int[1];
        this.bottomText = name;
        this.type = 8;
    }

    @Override
    public final Clip createPiece()
    {
        Clip waveformPiece = new WaveformPiece(timeline, this, this.owner, this.ownerId, this.index, EditorUtils.nextClipId());
        // Needs trackId and durationMs from a successful insertItem; with trackId 135 and speed
        // 1.0 the position is 135.
        long position = (long) (this.trackId * waveformPiece.speed);
        waveformPiece.sourceEnd = this.trackId;
        waveformPiece.setPosition(position);
        waveformPiece.baseTime = 0;
        waveformPiece.playbackOffset = 0;
        waveformPiece.frameHeight = 0;
        // 150 pixels per second, so 4500 ms gives 675.
        waveformPiece.pixelPosition = (int)((this.durationMs * 150 / 1000));

        pieces.add(waveformPiece);
        VENativeHelper.addPiece(waveformPiece.timelineId, waveformPiece.pieceId, waveformPiece.trackIndex);
        VENativeHelper.updateFrameRange(waveformPiece.timelineId, waveformPiece.pieceId, waveformPiece.trackIndex, 0L, waveformPiece.baseTime, waveformPiece.positionTime);
        UndoManager.flush();
        return waveformPiece;
    }

    @Override
    public final void release()
    {
    }

    @Override
    public final int insertItem(final boolean notify)
    {
        groupId = UriPathResolver.resolve(((TrackEditor.EditListener)owner).trackEditor.activityContext, Uri.parse(this.bottomText));
        int errorCode = VENativeHelper.addTrackItem(ownerId, this.index, 0, groupId, null, 0, false);

        // Any non-zero code removes the item and is returned after the refresh; a null info array
        // returns -1 instead.
        if(errorCode != 0) {
            VENativeHelper.removeTrackItem(ownerId, index);
        } else {
            float[] info = VENativeHelper.getAudioInfo(ownerId, index);
            if (info == null) {
                VENativeHelper.removeTrackItem(ownerId, index);
                refreshEditor(notify);
                return -1;
            }
            float freq = info[0];

            float channels = info[1];

            durationMs = info[2];

            int fps = VideoRenderView.FRAME_RATE;

            // Frames at 30 per second: 4500 ms gives 135.
            trackId = (int)(30 * durationMs / 1000.0);

            // The loader reads groupId, so the thread starts only after the path and duration are
            // set; waveform data arrives afterwards on that thread.
            new Thread(new WaveformLoader(this)).start();
        }
        refreshEditor(notify);
        return errorCode;
    }

    public static final class WaveformPiece extends Clip
    {
        public WaveformPiece(VEElementBase timeline, Track track, VEElementBase.ElementHost owner, int timelineId, int trackIndex, int pieceId)
        {
            super(timeline, track, owner, timelineId, trackIndex, pieceId);
        }
    }
}
