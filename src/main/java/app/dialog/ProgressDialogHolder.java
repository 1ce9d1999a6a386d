/*
 * Builds and shows a dialog that the user cannot cancel, holding a spinner and a message text in
 * one row. show() reads context and message and stores the new dialog in dialog. Each call builds
 * a new dialog, and dialog keeps only the latest one.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A modal progress dialog with a message, such as "Loading.." or "Saving...". dialog stays null
 * until show() builds it; whoever holds this object dismisses it.
 */
public final class ProgressDialogHolder {
    public Context context;
    public String message;
    public Dialog dialog;

    public ProgressDialogHolder(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    public final void show() {
        // 24 dp in pixels: at density 2.0 this is 48 px on every side.
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        content.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(message);
        // Only the left side is padded, which separates the text from the spinner by the same 24
        // dp.
        text.setPadding(padding, 0, 0, 0);
        content.addView(text);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The row is the dialog's whole content, so the dialog shows no title or buttons.
        builder.setView(content);
        // Back cannot close it; only dismiss() does.
        builder.setCancelable(false);
        dialog = builder.create();
        dialog.show();
    }
}
