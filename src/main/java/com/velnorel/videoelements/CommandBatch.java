/*
 * Holds one undo batch: its id, the listener list passed in (kept as that same list object), and
 * the commands that UndoManager.addCommand appends in order while the batch is open.
 */
package com.velnorel.videoelements;

import java.util.LinkedList;
import java.util.List;

public final class CommandBatch {

    public List<UndoManager.BatchCompletionListener> listeners;
    public int batchId;
    public LinkedList<BatchCommand> commands;

    public CommandBatch(int batchId, LinkedList listeners) {
        this.commands = new LinkedList();
        this.listeners = listeners;
        this.batchId = batchId;
    }

    /**
     * One recorded step: an int type plus two untyped arguments, stored as given.
     */
    public static final class BatchCommand {
        public int type;
        public Object arg1;
        public Object arg2;

        public BatchCommand(int type, Object arg1, Object arg2) {
            this.type = type;
            this.arg1 = arg1;
            this.arg2 = arg2;
        }
    }
}
