package com.velnorel.videoelements;

import android.content.DialogInterface;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import com.google.gson.Gson;
import util.EditorUtils;
import app.editor2.Timeline;

public final class ProjectRenameListener implements DialogInterface.OnClickListener {
    public final VEProjectActivity.ProjectAdapter item;
    public final EditText input;
    public final Timeline project;
    public ProjectRenameListener(VEProjectActivity.ProjectAdapter itemIn, EditText inputIn, Timeline projectIn) {
        item = itemIn;
        input = inputIn;
        project = projectIn;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        String edit = input.getText().toString().trim();

        // The name is compared after trimming, so whitespace-only changes do nothing.
        if (edit.equals(project.name)) {
            return;
        }

        String path;
        // A name already in the list gets "(new)" appended, again while that name is taken too;
        // for example, "Trip" becomes "Trip(new)".
        boolean taken;
        do {
            taken = false;
            for (Timeline p: item.activity.adapter.projects) {
                if (p.name.contentEquals(edit)) {
                    edit = edit + "(new)";
                    taken = true;
                    break;
                }
            }
        } while (taken);

        path = item.activity.projectDir.getAbsolutePath() + File.separator;

        File oldItem = new File(path + project.name + ".ve");
        File newItem = new File(path + edit + ".ve");
        // A failed rename (e.g. a name with "/") leaves the project as it was.
        if (!oldItem.renameTo(newItem)) {
            return;
        }

        project.name = edit;
        Timeline projectFile = project;

        Gson gson = new Gson();
        // The serialized text is turned into UTF-8 bytes and passed through EditorUtils.compress
        // before it reaches the file.
        byte[] bytes = gson.toJson(projectFile, Timeline.class).getBytes(StandardCharsets.UTF_8);

        try {
            OutputStream outputStream;

            bytes = EditorUtils.compress(bytes);
            outputStream = new FileOutputStream(newItem);
            try {
                outputStream.write(bytes);
                outputStream.flush();
            } finally {
                outputStream.close();
            }
        } catch (Exception e) {
            // Write failures are only logged, and the steps below run either way.
            e.printStackTrace();
        }

        // After a successful rename, this old path no longer exists.
        oldItem.delete();
        item.activity.adapter.notifyDataSetChanged();
    }
}
