/*
 * Encodes the export's audio on its own thread. It pulls raw audio from the native side, feeds it
 * to an AAC encoder, and sends the encoder's output through VideoExporter's synchronized addTrack
 * and writeSampleData while reporting progress to the fragment. It stops when the sample count
 * passes the target or exportAllowed is cleared. It then reports stream 1 to finishExport, which
 * completes the file once the video stream has reported too.
 */
package com.velnorel.videoelements;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import app.video.encode.AacEncoder;
import app.video.encode.EncoderSink;

import java.nio.ByteBuffer;

public final class ExportThread implements Runnable {

    public final ExportFragment exporter;

    public ExportThread(ExportFragment exporter) {
        this.exporter = exporter;
    }

    @Override
    public final void run() {
        boolean expanded;
        exporter.exportAllowed = true;
        long durationMs = exporter.durationMs;
        // The integer division runs first: durationMs 3000 at frameRate 44100 gives 100 * 44100 =
        // 4,410,000 samples.
        long totalSamples = (durationMs / 30) * exporter.frameRate;
        VideoExporter helper = exporter.exportHelper;
        MediaMuxer muxer = helper.muxer;
        EncoderSink encoderSink = new EncoderSink() {
            @Override
            public final int addTrack(int streamId, MediaFormat format) {
                return ExportThread.this.exporter.exportHelper.addTrack(streamId, format);
            }

            @Override
            public final void writeSampleData(int streamId, int trackIndex, ByteBuffer buffer, MediaCodec.BufferInfo info) {
                ExportThread.this.exporter.exportHelper.writeSampleData(streamId, trackIndex, buffer, info);
            }
        };
        AacEncoder aacEncoder = new AacEncoder(exporter.frameRate, encoderSink);
        VENativeHelper.onExportStarted(8);
        long encodedSamples = 0;
        while (true) {
            expanded = false;
            if (!exporter.exportAllowed) break;
            // On each pass, waits one second while the encoder reports its muxer started but the
            // shared muxer has not, then carries on with the pass.
            if (aacEncoder.muxerStarted && !exporter.exportHelper.muxerStarted) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // This reverses the target formula: 44100 encoded samples at frameRate 44100 give 30,
            // which both picks the native audio and serves as the progress value.
            long outputTimeMs = encodedSamples * 30 / exporter.frameRate;
            byte[] audioBuffer = VENativeHelper.getNextExportRawAudio(outputTimeMs);
            aacEncoder.encode(audioBuffer, false);
            exporter.postProgress(outputTimeMs, 1);
            // Every 4 bytes count as one sample, so a 4096-byte buffer adds 1024.
            encodedSamples += audioBuffer.length / 4;
            if (encodedSamples <= totalSamples) {
            } else {
                break;
            }
        }
        // Cleared here so the flag reads false once the audio stream has ended, however the loop
        // stopped.
        exporter.exportAllowed = false;
        aacEncoder.encode(null, true);
        if (aacEncoder.codec != null) {
            aacEncoder.codec.stop();
            aacEncoder.codec.release();
            aacEncoder.codec = null;
        }
        // Stream 1 succeeds only if the loop ended by passing totalSamples; a stop through
        // exportAllowed leaves encodedSamples at or below it and fails the export.
        exporter.exportHelper.finishExport(1, encodedSamples > totalSamples);
        VENativeHelper.onExportCompleted(8);
    }
}
