/*
 * Shared state for the loading dialog: the context ShowLoadingTask uses to build it, and the
 * holder both tasks read.
 */
package app.editor2;

import android.content.Context;

import app.dialog.ProgressDialogHolder;

public final class LoadingManager {
    public static LoadingManager instance;
    public Context context;
    public ProgressDialogHolder dialog = null;
    public int counter;

    public LoadingManager(Context context) {
        this.context = context;
    }
}
