/*
 * Builds and shows a one-button alert in which message becomes the title and detail the body; a
 * null detail shows an empty body and a null confirmLabel falls back to "OK".
 */
package app.editor2;

import android.app.AlertDialog;
import android.content.Context;

import app.editor.NoOpDialogListener;

public final class DialogUtil {
    public static void showAlert(Context context, String message, String detail, String confirmLabel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (detail == null) {
            detail = "";
        }
        builder.setMessage(detail);
        builder.setTitle(message);
        if (confirmLabel == null) {
            confirmLabel = "OK";
        }
        builder.setPositiveButton(confirmLabel, new NoOpDialogListener());
        builder.create().show();
    }

    public interface DialogCallback {
        void onConfirm();
    }
}
