/*
 * Shows the same project menu as a plain tap when a row is long-pressed. It returns true so the
 * long click counts as handled and no ordinary click follows it.
 */
package com.velnorel.videoelements;

import android.view.View;

public class ProjectItemLongClickListener implements View.OnLongClickListener {
    public ProjectItemLongClickListener(VEProjectActivity.ProjectAdapter.ProjectViewHolder holder) {
        this.holder = holder;
    }

    public final VEProjectActivity.ProjectAdapter.ProjectViewHolder holder;

    @Override
    public boolean onLongClick(View v) {
        VEProjectActivity.ProjectAdapter.showProjectMenu(holder.adapter,
                holder.adapter.projects.get(holder.position), v);

        return true;
    }
}
