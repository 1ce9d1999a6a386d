package app.editor;

import android.content.DialogInterface;

/**
 * A dialog click listener with an empty body, so its button only dismisses the dialog.
 */
public final class NoOpDialogListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
