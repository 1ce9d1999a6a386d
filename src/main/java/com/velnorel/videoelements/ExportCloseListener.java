/*
 * Undoes the export setup when the export fragment closes: unlocks orientation, hides the holder,
 * removes and pops the fragment, ends the preview's export state and resizes the preview and
 * timeline surfaces.
 */
package com.velnorel.videoelements;

import android.content.pm.ActivityInfo;
import android.view.View;

public final class ExportCloseListener implements ExportFragment.ExportCallback {
    public final VEEditorActivity editor;

    public ExportCloseListener(VEEditorActivity activity) {
        editor = activity;
    }

    @Override
    public final void onExportClosed() {
        // Returns at once if no export fragment is set, so a second close call does nothing.
        if (editor.bottomSheet == null) {
            return;
        }
        editor.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        editor.exportHolder.setVisibility(View.GONE);
        editor.getSupportFragmentManager().beginTransaction().remove(editor.bottomSheet).commit();
        editor.getSupportFragmentManager().popBackStack();
        editor.previewView.setExportingState(false);
        editor.updatePreviewSize();
        editor.timelineManager.refreshSurfaces(editor.previewView.getWidth(),
                editor.previewView.getHeight(), false);
        editor.updatePreviewSize();
        // Cleared near the end, so that guard holds for later calls.
        editor.bottomSheet = null;
        editor.isExporting = false;
    }
}
