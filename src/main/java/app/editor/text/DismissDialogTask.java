package app.editor.text;

import app.editor.text.LoadingDialog;

/** Dismisses the dialog of a {@link LoadingDialog}, if there is one. */
public final class DismissDialogTask implements Runnable {
    public final LoadingDialog loadingDialog;
    @Override
    public final void run() {
        // Both null checks let the task run harmlessly when no dialog exists.
        if (loadingDialog != null && loadingDialog.alertDialog != null) {
            loadingDialog.alertDialog.dismiss();
        }
    }

    public DismissDialogTask(LoadingDialog loadingDialog) {
        this.loadingDialog = loadingDialog;
    }
}
