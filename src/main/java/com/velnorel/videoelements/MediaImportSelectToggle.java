/*
 * Toggles a horizontal item's selection, redraws the list, and tints the import screen's done
 * button by whether any item is still selected.
 */
package com.velnorel.videoelements;

import android.content.res.ColorStateList;
import android.view.View;

import java.util.Iterator;

public final class MediaImportSelectToggle implements View.OnClickListener {
    public final VEMediaImportActivity.MediaAdapter.HorizontalItemHolder holder;
    public MediaImportSelectToggle(VEMediaImportActivity.MediaAdapter.HorizontalItemHolder holderIn) {
        holder = holderIn;
    }
    @Override
    public void onClick(View view) {
        holder.item.selected = !holder.item.selected;
        holder.adapter.notifyDataSetChanged();

        // The scan stops at the first selected item; an empty list leaves enabled false.
        boolean enabled = false;
        Iterator<VEMediaImportActivity.MediaItem> it = holder.adapter.items.iterator();
        while (it.hasNext()) {
            if (it.next().selected) {
                enabled = true;
                break;
            }
        }

        // For example, deselecting the only selected item leaves none selected, so the button
        // takes disabled_color; selecting any item turns it theme_blue.
        holder.adapter.activity.doneButton.setBackgroundTintList(ColorStateList.valueOf(holder.adapter.activity.getResources().getColor(enabled ? R.color.theme_blue : R.color.disabled_color)));
    }
}
