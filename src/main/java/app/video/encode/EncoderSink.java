package app.video.encode;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * Takes the encoded output of one stream of an export. Stream 1 is the audio (AacEncoder), stream
 * 2 the video (VideoEncoder); both end up in one shared muxer.
 */
public interface EncoderSink {

    /** Called once, when the encoder's output format is known; returns the muxer's track index. */
    int addTrack(int streamId, MediaFormat format);

    void writeSampleData(int streamId, int trackIndex, ByteBuffer buffer, MediaCodec.BufferInfo info);
}
