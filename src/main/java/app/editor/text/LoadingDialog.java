/*
 * Prepares an AlertDialog builder that cannot be cancelled and a spinner view from one context;
 * alertDialog stays null until the caller creates it.
 */
package app.editor.text;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Parts of a loading dialog without text: the caller sets contentView on builder, creates
 * alertDialog and shows it; DismissDialogTask dismisses it.
 */
public final class LoadingDialog {
    public AlertDialog.Builder builder;
    public View contentView;
    public AlertDialog alertDialog;

    public LoadingDialog(Context context) {
        builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        // A bare ProgressBar, so the dialog shows only the spinner.
        contentView = new ProgressBar(context);
    }
}
