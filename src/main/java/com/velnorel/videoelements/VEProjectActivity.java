package com.velnorel.videoelements;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import app.dialog.ProgressDialogHolder;
import app.editor2.DocumentPickerClickListener;
import app.editor2.MediaBrowserDialog;
import app.editor2.Timeline;
import util.EditorUtils;
import viewmodel.AccountViewModel;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The projects screen, opened by the splash screen: the saved projects (files/projects/<name>.ve),
 * last saved first. Tapping a row opens it in the editor; its menu renames or deletes it. "New
 * project" picks media in the chooser and opens the editor on a new, uniquely named project.
 */
public class VEProjectActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code of the editor, for opened and new projects alike. The editor saves on its way
     * back, so onActivityResult reloads the list.
     */
    public static final int EDITOR_REQUEST_CODE = 40000;

    /** Where the editor saves: getFilesDir()/projects, created here. */
    public File projectDir;
    public ProjectAdapter adapter;
    /** The "Loading.." dialog shown while the editor starts; dismissed when the editor returns. */
    public ProgressDialogHolder loadingHolder;

    /**
     * Passed to the editor and the settings screen as "is_premium_user"; set from the purchase
     * list like there.
     */
    public boolean isPremiumUser = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which throws otherwise.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.project_activity);

        // The editor saves into this folder but never creates it.
        projectDir = new File(getFilesDir().getAbsolutePath() + File.separator + "projects");
        if (!projectDir.exists())
            projectDir.mkdirs();

        findViewById(R.id.project_activity_new).setOnClickListener(this);
        findViewById(R.id.project_activity_settings).setOnClickListener(this);
        RecyclerView recyclerView = findViewById(R.id.project_activity_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new ProjectAdapter(this);
        recyclerView.setAdapter(adapter);
        loadProjects();

        new ViewModelProvider(this).get(AccountViewModel.class).purchaseList.observe(this, new Observer() {
            @Override
            public void onChanged(Object list) {
                isPremiumUser = !((List) list).isEmpty();
            }
        });
    }

    /**
     * Reads every projects/*.ve back into a Timeline, the reverse of the editor's saveProject
     * (Gson JSON, UTF-8, EditorUtils.compress). A file that cannot be read is left out.
     */
    public final void loadProjects() {
        adapter.projects.clear();
        File[] files = projectDir.listFiles();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            Gson gson = new Gson();
            for (File file : files) {
                String fileName = file.getName();
                if (!file.isFile() || !fileName.endsWith(".ve"))
                    continue;
                try {
                    byte[] bytes = EditorUtils.readAll(new FileInputStream(file));
                    String json = new String(EditorUtils.decompress(bytes), StandardCharsets.UTF_8);
                    Timeline project = gson.fromJson(json, Timeline.class);
                    if (project == null)
                        continue;
                    // Delete, rename and the editor's save all find the file as <name>.ve, so the
                    // file's name is the project's name.
                    project.name = fileName.substring(0, fileName.length() - ".ve".length());
                    adapter.projects.add(project);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.project_activity_new:
                // The chooser starts VEMediaImportActivity from this activity; the picked media
                // come back to onActivityResult under 35621 (videos), 35622 (images) or 35623
                // (one audio file).
                new MediaBrowserDialog(this).dialog.show();
                break;
            case R.id.project_activity_settings:
                Intent intent = new Intent(this, VESettingActivity.class);
                intent.putExtra("is_premium_user", isPremiumUser);
                startActivity(intent);
                break;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EDITOR_REQUEST_CODE) {
            // Back from the editor: its loading dialog goes, and the list shows what it saved.
            if (loadingHolder != null && loadingHolder.dialog != null)
                loadingHolder.dialog.dismiss();
            loadingHolder = null;
            loadProjects();
            return;
        }
        if (resultCode != RESULT_OK || data == null)
            return;

        ArrayList<String> pathList = null;
        int mediaType = 0;
        if (requestCode == 35621) {
            mediaType = 2;
            pathList = data.getStringArrayListExtra("mediaResult");
        } else if (requestCode == 35622) {
            mediaType = 3;
            pathList = data.getStringArrayListExtra("mediaResult");
        } else if (requestCode == 35623) {
            mediaType = 4;
            String mediaPath = data.getStringExtra("mediaResult");
            if (mediaPath != null) {
                pathList = new ArrayList<>();
                pathList.add(mediaPath);
            }
        } else if (requestCode == 35624 && data.getData() != null) {
            // The chooser's "Files" row (DocumentPickerClickListener): one document, typed by its Uri.
            Uri uri = data.getData();
            mediaType = DocumentPickerClickListener.mediaTypeOf(uri);
            if (mediaType == 0)
                return;
            getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            pathList = new ArrayList<>();
            pathList.add(uri.toString());
        }
        if (pathList != null && pathList.size() > 0)
            startNewProject(mediaType, pathList);
    }

    /**
     * Opens the editor on a new project holding the picked media: mediaType 2 videos, 3 images,
     * 4 audio. The editor saves it as projects/<name>.ve, so the name is one no saved project has.
     */
    public final void startNewProject(int mediaType, ArrayList<String> pathList) {
        Timeline project = new Timeline();
        int number = 1;
        while (new File(projectDir, "Project " + number + ".ve").exists())
            number++;
        project.name = "Project " + number;

        loadingHolder = new ProgressDialogHolder(this, "Loading..");
        loadingHolder.show();
        if (loadingHolder.dialog != null)
            loadingHolder.dialog.setCanceledOnTouchOutside(false);

        Intent intent = new Intent(this, VEEditorActivity.class);
        intent.putExtra("mediaType", mediaType);
        intent.putStringArrayListExtra("pathList", pathList);
        intent.putExtra("projectFile", project);
        intent.putExtra("is_premium_user", isPremiumUser);
        startActivityForResult(intent, EDITOR_REQUEST_CODE);
    }

    /**
     * The project rows. projects is filled by loadProjects; the menu's delete and rename change it
     * and call notifyDataSetChanged.
     */
    public static final class ProjectAdapter extends RecyclerView.Adapter<ProjectAdapter.ProjectViewHolder> {
        public final VEProjectActivity activity;
        public final ArrayList<Timeline> projects = new ArrayList<>();

        public ProjectAdapter(VEProjectActivity activity) {
            this.activity = activity;
        }

        /**
         * A project's popup menu under anchor: rename and delete, both handled by
         * ProjectMenuClickListener, which closes the popup.
         */
        public static void showProjectMenu(ProjectAdapter adapter, Timeline project, View anchor) {
            View menu = LayoutInflater.from(adapter.activity).inflate(R.layout.project_menu, null);
            PopupWindow popup = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            ProjectMenuClickListener clickListener = new ProjectMenuClickListener(adapter, project, popup);
            menu.findViewById(R.id.project_menu_delete).setOnClickListener(clickListener);
            menu.findViewById(R.id.project_menu_rename).setOnClickListener(clickListener);

            popup.setElevation(10);
            // A transparent background lets a touch outside close the popup.
            popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popup.showAsDropDown(anchor);
        }

        @NonNull
        @Override
        public ProjectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.project_item, parent, false);
            return new ProjectViewHolder(this, view);
        }

        @Override
        public void onBindViewHolder(@NonNull ProjectViewHolder holder, int position) {
            Timeline project = projects.get(position);
            // The click listeners read position when tapped, so it must be the row just bound.
            holder.position = position;
            holder.title.setText(project.name);
            if (project.thumbnailPath != null) {
                Glide.with(activity).load(new File(project.thumbnailPath)).into(holder.thumbnail);
            } else {
                Glide.with(activity).clear(holder.thumbnail);
            }
        }

        @Override
        public int getItemCount() {
            return projects.size();
        }

        /**
         * A row: a tap opens the project in the editor; a long-press, or the menu button, shows the
         * project's menu.
         */
        public static final class ProjectViewHolder extends RecyclerView.ViewHolder {
            public final ProjectAdapter adapter;
            public int position;
            public TextView title;
            public ImageView thumbnail;

            public ProjectViewHolder(ProjectAdapter adapter, View v) {
                super(v);
                this.adapter = adapter;
                title = v.findViewById(R.id.project_item_title);
                thumbnail = v.findViewById(R.id.project_item_image);
                v.setOnClickListener(new EditorOpenClickListener(this));
                v.setOnLongClickListener(new ProjectItemLongClickListener(this));
                v.findViewById(R.id.project_item_menu).setOnClickListener(new ProjectItemClickListener(this));
            }
        }
    }
}
