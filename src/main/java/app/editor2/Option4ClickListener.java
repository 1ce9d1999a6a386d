package app.editor2;

import android.view.View;

public final class Option4ClickListener implements View.OnClickListener {

    public final MediaBrowserDialog owner;

    public Option4ClickListener(MediaBrowserDialog v) {
        owner = v;
    }

    @Override
    public final void onClick(View view) {
        MediaBrowserDialog.launchMediaImport(owner, 4, 35623);
    }
}
