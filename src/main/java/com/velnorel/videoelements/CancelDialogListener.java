/*
 * Does nothing, so a dialog button using it just closes the dialog.
 */
package com.velnorel.videoelements;

import android.content.DialogInterface;

public final class CancelDialogListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
