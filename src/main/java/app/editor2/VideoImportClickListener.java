/*
 * Click handler that asks the MediaBrowserDialog it was built with to start an import.
 */
package app.editor2;

import android.view.View;

public final class VideoImportClickListener implements View.OnClickListener {

    public final MediaBrowserDialog owner;

    public VideoImportClickListener(MediaBrowserDialog v) {
        owner = v;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view is ignored; the arguments 2 and 35621 are fixed.
        MediaBrowserDialog.launchMediaImport(owner, 2, 35621);
    }
}
