/*
 * Keeps the upgrade activity and finishes it on any button press; which is ignored, so every
 * button of the alert closes the screen.
 */
package dialogs;

import android.content.DialogInterface;

import com.velnorel.videoelements.VEUpgradeActivity;

/**
 * OK in the upgrade screen's "already subscribed" alert: nothing is left to buy, so the screen
 * closes.
 */
public final class SubscribedDialogClickListener implements DialogInterface.OnClickListener {

    public final VEUpgradeActivity activity;

    public SubscribedDialogClickListener(VEUpgradeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
