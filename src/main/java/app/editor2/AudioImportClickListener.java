/*
 * Click handler that starts the media chooser's import flow through
 * MediaBrowserDialog.launchMediaImport with the fixed arguments 4 and 35623.
 */
package app.editor2;

import android.view.View;

public final class AudioImportClickListener implements View.OnClickListener {

    public final MediaBrowserDialog owner;

    public AudioImportClickListener(MediaBrowserDialog v) {
        owner = v;
    }

    @Override
    public final void onClick(View view) {
        MediaBrowserDialog.launchMediaImport(owner, 4, 35623);
    }
}
