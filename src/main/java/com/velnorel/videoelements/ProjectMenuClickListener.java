/*
 * Handles the two entries of a project's popup menu. Delete removes the project's .ve file and
 * thumbnail, drops it from the adapter list and closes the popup. Rename closes the popup and
 * opens a dialog holding the current name, whose Rename button hands off to ProjectRenameListener.
 * Clicks on any other view id do nothing and leave the popup open.
 */
package com.velnorel.videoelements;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.io.File;

import util.EditorUtils;
import app.editor2.Timeline;

public final class ProjectMenuClickListener implements View.OnClickListener {
    public final VEProjectActivity.ProjectAdapter item;
    public final Timeline project;
    public final PopupWindow popup;
    public ProjectMenuClickListener(VEProjectActivity.ProjectAdapter itemIn, Timeline projectIn, PopupWindow popupIn) {
        item = itemIn;
        project = projectIn;
        popup = popupIn;
    }

    @Override
    public void onClick(View itemView) {
        switch (itemView.getId()) {
            case R.id.project_menu_delete:
                VEProjectActivity.ProjectAdapter projectAdapter = this.item;
                // The path is projectDir, a separator, then the name plus ".ve"; a project named
                // Trip maps to projectDir/Trip.ve.
                File projectFile = new File(new StringBuilder().append(projectAdapter.activity.projectDir.getAbsolutePath()).append(File.separator).append(project.name).append(".ve").toString());

                // A missing file is skipped, and the project is still removed from the list below.
                if (projectFile.exists()) {
                    projectFile.delete();
                }
                // The editor's thumbnail of the project (files/.thumbnail/<uuid>.dat) goes with it.
                if (project.thumbnailPath != null) {
                    new File(project.thumbnailPath).delete();
                }

                // remove takes out the first list entry equal to project, then the whole adapter
                // is redrawn.
                this.item.activity.adapter.projects.remove(project);
                this.item.notifyDataSetChanged();
                popup.dismiss();
                break;
            case R.id.project_menu_rename:
                // The popup is closed first so the rename dialog does not open on top of it.
                popup.dismiss();

                final VEProjectActivity.ProjectAdapter projectAdapterIn = item;
                final Timeline projectIn = project;

                AlertDialog.Builder builder = new AlertDialog.Builder(projectAdapterIn.activity);
                LinearLayout linearLayout = new LinearLayout(projectAdapterIn.activity);
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                final EditText input = new EditText(projectAdapterIn.activity);

                // With 20 dp converted to pixels, the box gets that padding on every side, and the
                // field gets half of it on left, top and bottom but the full amount on the right.
                final int paddingPixels = (int)EditorUtils.dpToPx(20, projectAdapterIn.activity);
                linearLayout.setBackground(projectAdapterIn.activity.getResources().getDrawable(R.drawable.corners));
                input.setPadding(paddingPixels / 2, paddingPixels / 2, paddingPixels, paddingPixels / 2);
                linearLayout.setPadding(paddingPixels, paddingPixels, paddingPixels, paddingPixels);
                linearLayout.addView(input);
                builder.setView(linearLayout);
                // Starting from the current name lets it be edited rather than retyped;
                // ProjectRenameListener ignores a name left unchanged.
                input.setText(projectIn.name);
                builder.setPositiveButton("Rename", new ProjectRenameListener(projectAdapterIn, input, projectIn));
                builder.setNegativeButton("Cancel", new CancelDialogListener());
                AlertDialog renameDialog = builder.create();
                renameDialog.show();
                break;
        }
    }
}
