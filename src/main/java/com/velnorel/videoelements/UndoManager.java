/*
 * Records undo steps as batches of commands through one shared instance. addCommand appends to the
 * open batch or opens a new one, and flush closes it so the next command starts a fresh batch.
 */
package com.velnorel.videoelements;

import java.util.LinkedList;

public final class UndoManager {

    public static UndoManager instance;
    public LinkedList batches = new LinkedList();
    public LinkedList listeners = new LinkedList();
    public LinkedList pendingListeners = new LinkedList();
    public CommandBatch currentBatch;

    public static UndoManager getInstance() {
        // Created on first use; later calls return the same object.
        if (instance == null) {
            instance = new UndoManager();
        }
        return instance;
    }

    public void addCommand(int batchId, int type, Object arg1, Object arg2) {
        // Only the first command of a batch supplies its id; later commands join the open batch
        // whatever batchId they pass. Each new batch shares the manager's listeners list and
        // clears pendingListeners.
        if (currentBatch == null) {
            pendingListeners.clear();
            currentBatch = new CommandBatch(batchId, listeners);
            batches.add(currentBatch);
        }
        currentBatch.commands.add(new CommandBatch.BatchCommand(type, arg1, arg2));
    }

    /**
     * Closes the open batch, so the next addCommand starts a new one.
     */
    public static void flush() {
        getInstance().currentBatch = null;
    }

    public static interface BatchCompletionListener {
        void onBatchComplete(boolean applied, CommandBatch batch);
    }

    /**
     * Plain holder of export values; title and subtitle start empty rather than null.
     */
    public static final class ExportSettings {
        public int bitRate;
        public int frameRate;
        public double ratio;
        public int height;
        public int keyFrameInterval;
        public int width;
        public String title = "";
        public String subtitle = "";
        public boolean enabled;

        public ExportSettings(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

}
