/*
 * Dialog button listener with an empty body; the cancel dialog's NO button uses it, so a click
 * only closes the dialog.
 */
package com.velnorel.videoelements;

import android.content.DialogInterface;

public final class NoopDialogListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // no-op
    }
}
