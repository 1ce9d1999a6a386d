/*
 * Posts message 3 to the export handler of the editor's ExportFragment. The send is skipped when
 * the fragment is null or when the exporter's handlerReady flag, read under exporter.lock, is
 * false.
 */
package com.velnorel.videoelements;

public class DelayedSendRunnable implements Runnable {
    @Override
    public void run() {
        ExportFragment fragment = owner.editor.bottomSheet;
        if (fragment != null) {
            VideoExporter exporter = fragment.exportHelper;
            synchronized(exporter.lock) {
                if (!exporter.handlerReady) {
                    return;
                }
            }
            exporter.exportHandler.sendMessage(exporter.exportHandler.obtainMessage(3));
        }
    }

    public DelayedSendRunnable(ExportCloseListener owner) { this.owner = owner; }

    public final ExportCloseListener owner;
}
