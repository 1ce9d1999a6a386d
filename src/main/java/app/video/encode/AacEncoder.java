package app.video.encode;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * AAC encoder for the export's audio: takes 16-bit stereo PCM and hands the encoded output to the
 * sink as stream 1. Presentation times follow the number of sample frames fed in.
 */
public final class AacEncoder extends EncoderOutput {
    public static final String MIME_TYPE = "audio/mp4a-latm";
    public static final int CHANNEL_COUNT = 2;
    public static final int BYTES_PER_FRAME = 4;
    public static final int BIT_RATE = 128000;

    public final int sampleRate;
    public long framesQueued;

    public AacEncoder(int sampleRate, EncoderSink sink) {
        super(1, sink);
        this.sampleRate = sampleRate;
        MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, sampleRate, CHANNEL_COUNT);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        try {
            codec = MediaCodec.createEncoderByType(MIME_TYPE);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
    }

    /**
     * Queues the PCM (it may be null) in pieces as large as the codec's input buffers, then drains
     * the output. With endOfStream the input is closed after it and the output drained to its end.
     */
    public void encode(byte[] pcm, boolean endOfStream) {
        int offset = 0;
        while (pcm != null && offset < pcm.length) {
            int index = codec.dequeueInputBuffer(TIMEOUT_US);
            if (index < 0) {
                drain(false);
                continue;
            }
            ByteBuffer input = codec.getInputBuffer(index);
            input.clear();
            int size = Math.min(input.remaining(), pcm.length - offset);
            // Whole sample frames only, so the times below stay exact.
            size -= size % BYTES_PER_FRAME;
            input.put(pcm, offset, size);
            codec.queueInputBuffer(index, 0, size, presentationTimeUs(), 0);
            framesQueued += size / BYTES_PER_FRAME;
            offset += size;
            drain(false);
        }
        if (endOfStream) {
            int index;
            while ((index = codec.dequeueInputBuffer(TIMEOUT_US)) < 0) {
                drain(false);
            }
            codec.queueInputBuffer(index, 0, 0, presentationTimeUs(), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
        drain(endOfStream);
    }

    public long presentationTimeUs() {
        return framesQueued * 1000000L / sampleRate;
    }
}
