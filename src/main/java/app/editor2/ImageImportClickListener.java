/*
 * Click handler that asks the MediaBrowserDialog it was built with to start an import.
 */
package app.editor2;

import android.view.View;

public final class ImageImportClickListener implements View.OnClickListener {

    public final MediaBrowserDialog owner;

    public ImageImportClickListener(MediaBrowserDialog v) {
        owner = v;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view is ignored; the arguments 3 and 35622 are fixed.
        MediaBrowserDialog.launchMediaImport(owner, 3, 35622);
    }
}
