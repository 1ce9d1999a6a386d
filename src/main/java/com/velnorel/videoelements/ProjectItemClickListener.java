/*
 * On a tap, passes the adapter, the project at holder.position and the clicked view to
 * ProjectAdapter.showProjectMenu to open that row's menu.
 */
package com.velnorel.videoelements;

import android.view.View;

public class ProjectItemClickListener implements View.OnClickListener {
    public ProjectItemClickListener(VEProjectActivity.ProjectAdapter.ProjectViewHolder holder) {
        this.holder = holder;
    }

    public final VEProjectActivity.ProjectAdapter.ProjectViewHolder holder;

    @Override
    public void onClick(View v) {
        VEProjectActivity.ProjectAdapter.showProjectMenu(holder.adapter,
                holder.adapter.projects.get(holder.position), v);
    }
}
