/*
 * Keeps the upgrade activity and finishes it on every dismissal, whatever caused it, so the screen
 * never stays open behind a closed alert.
 */
package dialogs;

import android.content.DialogInterface;

import com.velnorel.videoelements.VEUpgradeActivity;

/**
 * The upgrade screen's "already subscribed" alert went away (OK, back or an outside touch): the
 * screen closes, as with OK.
 */
public final class SubscribedDialogDismissListener implements DialogInterface.OnDismissListener {

    public final VEUpgradeActivity activity;

    public SubscribedDialogDismissListener(VEUpgradeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.finish();
    }
}
