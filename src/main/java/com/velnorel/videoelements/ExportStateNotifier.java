/*
 * Runs on the main thread after VideoExporter's handler posts it for message 1, and replies with
 * message 2 carrying an EncoderConfig built from the fragment's output size, bitrate and chosen
 * height.
 */
package com.velnorel.videoelements;

public final class ExportStateNotifier implements Runnable {

    public final ExportFragment exporter;

    public ExportStateNotifier(ExportFragment exporter) {
        this.exporter = exporter;
    }

    @Override
    public final void run() {
        VideoExporter helper = exporter.exportHelper;
        // The bitrate is multiplied by 1000, so a fragment value of 8000 becomes 8,000,000.
        VideoExporter.EncoderConfig config = new VideoExporter.EncoderConfig(exporter.outputWidth, exporter.outputHeight, exporter.bitrate * 1000, exporter.selectedHeight);
        synchronized (helper.lock) {
            // Sends nothing if the export thread's handler is not up yet.
            if (!helper.handlerReady) return;
        }
        helper.exportHandler.sendMessage(helper.exportHandler.obtainMessage(2, config));
    }
}
