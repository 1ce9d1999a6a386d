/*
 * Observes a purchase list for the export screen and, once the list holds any entry, switches the
 * fragment to its unwatermarked state.
 */
package app.billing;

import android.view.View;

import androidx.lifecycle.Observer;

import com.velnorel.videoelements.ExportFragment;

import java.util.List;

/**
 * Watches the account's purchase list on the export screen. As in the editor, a non-empty list
 * makes the user premium: no watermark (and its upgrade row) and every quality. An empty list
 * changes nothing.
 */
public final class LiveDataObserver implements Observer<List<?>> {

    public final ExportFragment fragment;

    public LiveDataObserver(ExportFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(List<?> purchases) {
        // A null list is handled like an empty one, so neither alters earlier state, and nothing
        // here ever turns the premium state back off.
        if (purchases == null || purchases.isEmpty()) {
            return;
        }
        // The fragment's preserveAudio flag is set, and watermarkLayout is hidden with GONE so it
        // also gives up its space.
        fragment.preserveAudio = true;
        fragment.watermarkLayout.setVisibility(View.GONE);
    }
}
