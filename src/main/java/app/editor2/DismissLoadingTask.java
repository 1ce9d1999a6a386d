/*
 * Runnable that closes whatever loading dialog the LoadingManager currently holds.
 */
package app.editor2;

import app.dialog.ProgressDialogHolder;

public final class DismissLoadingTask implements Runnable {
	public final LoadingManager owner;

	@Override
	public final void run() {
		ProgressDialogHolder dialog = this.owner.dialog;
		// Does nothing when no holder was created yet or the holder has no inner dialog; the
		// holder stays set on the manager afterwards.
		if (dialog != null && dialog.dialog != null) {
			dialog.dialog.dismiss();
		}
	}

	public DismissLoadingTask(LoadingManager loadingManager) {
		this.owner = loadingManager;
	}
}
