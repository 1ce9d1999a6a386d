/*
 * Runnable that creates a new "Loading" dialog holder on the manager, shows it, and stops outside
 * touches from cancelling it.
 */
package app.editor2;

import android.app.Dialog;

import app.dialog.ProgressDialogHolder;

public final class ShowLoadingTask implements Runnable {
	public final LoadingManager owner;

	@Override
	public final void run() {
		// Replaces any earlier holder, so DismissLoadingTask can only reach the most recent one.
		this.owner.dialog = new ProgressDialogHolder(this.owner.context, "Loading");
		this.owner.dialog.show();
		Dialog loadingDialog = this.owner.dialog.dialog;
		if (loadingDialog != null) {
			loadingDialog.setCanceledOnTouchOutside(false);
		}
	}

	public ShowLoadingTask(LoadingManager loadingManager) {
		this.owner = loadingManager;
	}
}
