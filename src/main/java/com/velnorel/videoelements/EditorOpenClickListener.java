/*
 * Opens VEEditorActivity for the tapped project, after showing a loading dialog on the project
 * activity that a touch outside it cannot dismiss.
 */
package com.velnorel.videoelements;

import android.content.Intent;
import android.view.View;

import app.dialog.ProgressDialogHolder;

public class EditorOpenClickListener implements View.OnClickListener {
    public final VEProjectActivity.ProjectAdapter.ProjectViewHolder holder;

    public EditorOpenClickListener(VEProjectActivity.ProjectAdapter.ProjectViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        VEProjectActivity activity = holder.adapter.activity;
        activity.loadingHolder = new ProgressDialogHolder(activity, "Loading..");
        activity.loadingHolder.show();
        // The dialog field may be null after show(), so the outside-touch setting is applied only
        // when it exists.
        if(activity.loadingHolder.dialog != null)
            activity.loadingHolder.dialog.setCanceledOnTouchOutside(false);

        Intent intent = new Intent(activity, VEEditorActivity.class);
        intent.putExtra("mediaType", 0);
        // holder.position indexes the adapter's projects list, so it must still match that list
        // when the tap happens.
        intent.putExtra("projectFile", holder.adapter.projects.get(holder.position));
        // The editor starts with this premium state until its own purchase observer reports.
        intent.putExtra("is_premium_user", activity.isPremiumUser);

        // The editor is started for a result with EDITOR_REQUEST_CODE, which lets
        // VEProjectActivity recognise its return.
        activity.startActivityForResult(intent, VEProjectActivity.EDITOR_REQUEST_CODE);
    }
}
