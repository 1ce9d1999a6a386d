/*
 * Toggles the owner panel's seek bar on click: hides it when visible, otherwise shows it set to
 * the clip's current volume.
 */
package app.editor;

import android.view.View;

public final class VisibilityToggleListener implements View.OnClickListener {

    public final VolumeContext owner;

    public VisibilityToggleListener(VolumeContext volumeContext) {
        this.owner = volumeContext;
    }

    @Override
    public final void onClick(View view) {
        boolean shown = owner.panel.seekBarHolder.getVisibility() == View.VISIBLE;
        if (shown) {
            this.owner.panel.updateSeekState(false, 0, false, "");
        } else {
            owner.panel.updateSeekState(true, owner.clip.volume, false, "");
        }
    }
}
