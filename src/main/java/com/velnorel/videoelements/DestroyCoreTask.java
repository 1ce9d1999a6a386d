/*
 * Runs only when the owner's activity has a pending save: it destroys the native core, dismisses
 * that save's dialog if one exists, then leaves the editor. Without a pending save it does
 * nothing.
 */
package com.velnorel.videoelements;

import android.app.Dialog;

public final class DestroyCoreTask implements Runnable {

    public final VEEditorActivity.CoreReleaseListener owner;

    public DestroyCoreTask(VEEditorActivity.CoreReleaseListener _owner) {
        owner = _owner;
    }

    @Override
    public void run() {
        VEEditorActivity.PendingSave listener = owner.activity.pendingResult;
        if (listener == null)
            return;
        VENativeHelper.destroyCore();
        Dialog dialog = listener.dialogHolder.dialog;
        if (dialog != null)
            dialog.dismiss();
        VEEditorActivity.exitEditor(listener.activity);
    }
}
