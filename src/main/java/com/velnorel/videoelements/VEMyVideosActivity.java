/*
 * Lists the device videos whose file path lies under DCIM/VideoElements, newest first, and lets
 * the user play or share each one. onCreate sets up a vertical RecyclerView. A pooled background
 * thread then queries every MediaStore video, resolves each content URI to a path and keeps only
 * the matching ones. Matches are posted to the UI thread as VideoItems, followed by a refresh step
 * and an empty-state update. Each row loads its thumbnail with Glide on every bind, and its click
 * listeners open the video in a viewer or send it to the share sheet.
 */
package com.velnorel.videoelements;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import app.editor2.UriPathResolver;
import util.EditorUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VEMyVideosActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static pool shared by all instances of this activity; each onCreate submits one scan task to
     * it.
     */
    public static final ExecutorService threadPool = Executors.newFixedThreadPool(16);

    public VideoAdapter adapter;
    public RecyclerView recyclerView;
    public TextView emptyText;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.my_videos);

        findViewById(R.id.back_btn).setOnClickListener(this);
        recyclerView = findViewById(R.id.my_videos_recycler);
        emptyText = findViewById(R.id.empty_video_txt);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new VideoAdapter();
        recyclerView.setAdapter(adapter);
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                String[] addedVideosProjection = {
                        MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.DISPLAY_NAME,
                        MediaStore.Video.Media.DURATION,
                        MediaStore.Video.Media.SIZE,
                        MediaStore.Video.Media.TITLE,
                };

                try (Cursor cursor = getApplicationContext().getContentResolver()
                        .query(
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                addedVideosProjection,
                                null,
                                null,
                                MediaStore.Video.Media.DATE_ADDED + " DESC"
                        )
                ) {
                    // With no cursor the empty-state step is posted here and the task returns, so
                    // it is not posted a second time below.
                    if (cursor == null) { runOnUiThread(new MyVideosEmptyStateUpdater(VEMyVideosActivity.this)); return; }
                    int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
                    int nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
                    int durationColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
                    int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
                    int titleColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE);
                    // Every video on external storage is visited and needs its own path lookup, so
                    // the scan's cost grows with the whole library, not just the matching folder.
                    while (cursor.moveToNext()) {
                        // Get values of columns for a given video.
                        long id = cursor.getLong(idColumn);
                        String name = cursor.getString(nameColumn);
                        int duration = cursor.getInt(durationColumn);
                        int size = cursor.getInt(sizeColumn);

                        Uri contentUri = ContentUris.withAppendedId(
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);

                        //Check if in VideoElements folder
                        String path = UriPathResolver.resolve(VEMyVideosActivity.this, Uri.parse(contentUri.toString()));
                        // A substring test on the resolved path.
                        // /storage/emulated/0/DCIM/VideoElements/clip.mp4 matches, and so does a
                        // subfolder file such as DCIM/VideoElements/old/a.mp4; a null path skips
                        // the video.
                        if (path != null && path.contains(Environment.DIRECTORY_DCIM + "/VideoElements")) {
                            VideoItem videoItem = new VideoItem(contentUri, name, duration);
                            runOnUiThread(new MyVideosAddItem(VEMyVideosActivity.this, videoItem));
                        }
                    }

                    // Queued after all add tasks from this scan, so it runs once every matching
                    // row is in place.
                    runOnUiThread(new DelayedMyVideosRefresh(VEMyVideosActivity.this));
                }

                // Queued last, after the refresh step, on every path except the null-cursor
                // return.
                runOnUiThread(new MyVideosEmptyStateUpdater(VEMyVideosActivity.this));
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The back button is the only view that registers this activity as its listener.
        switch (v.getId()) {
            case R.id.back_btn: {
                finish();
                break;
            }
        }
    }

    /**
     * Unlike the import screen, no thumbnail is kept on the item, so every bind reloads it; the
     * adapter never adds to items itself.
     */
    public final class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public ArrayList<VideoItem> items;

        public VideoAdapter() {
            items = new ArrayList<>();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_videos_item, parent, false);
            return new VideoItemHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            VideoItemHolder hHolder = (VideoItemHolder) holder;
            VideoItem item = items.get(position);
            hHolder.title.setText(item.title);
            // Load the item's uri as a 320x320 bitmap thumbnail
            Glide.with(getApplicationContext()).asBitmap().load(item.uri)
                    .apply(new RequestOptions().override(320, 320))
                    .into(new VideoThumbnailTarget(hHolder, item));

            // The row's click listeners read this field when clicked, so a recycled holder acts on
            // the item bound to it last.
            hHolder.item = item;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public final class VideoItemHolder extends RecyclerView.ViewHolder {
            public TextView title;
            public ImageView thumbnail;
            public ImageView shareButton;
            public VideoItem item;

            public VideoItemHolder(View v) {
                super(v);
                title = v.findViewById(R.id.my_videos_item_title);
                thumbnail = v.findViewById(R.id.my_videos_item_image);
                shareButton = v.findViewById(R.id.my_videos_item_share);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(item.uri, "video/*");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(Intent.createChooser(intent, null));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });

                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Builds an ACTION_SEND intent by hand, storing the calling package and
                        // activity under both the androidx and the older support-library extra
                        // keys so a receiver reading either set finds them.
                        ComponentName callingActivity = VEMyVideosActivity.this.getComponentName();

                        Intent shareIntent = new Intent().setAction("android.intent.action.SEND");
                        shareIntent.putExtra("androidx.core.app.EXTRA_CALLING_PACKAGE", getPackageName());
                        shareIntent.putExtra("android.support.v4.app.EXTRA_CALLING_PACKAGE", getPackageName());
                        shareIntent.putExtra("androidx.core.app.EXTRA_CALLING_ACTIVITY", callingActivity);
                        shareIntent.putExtra("android.support.v4.app.EXTRA_CALLING_ACTIVITY", callingActivity);
                        // NEW_DOCUMENT lets the share target open as its own task in recents.
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

                        Uri shareUri = item.uri;
                        if (!"android.intent.action.SEND".equals(shareIntent.getAction())) {
                            shareIntent.setAction("android.intent.action.SEND");
                        }

                        // The video goes out as EXTRA_STREAM, and the type is fixed at video/mp4
                        // for every row.
                        shareIntent.putExtra("android.intent.extra.STREAM", shareUri);
                        shareIntent.setType("video/mp4");
                        if ("android.intent.action.SEND_MULTIPLE".equals(shareIntent.getAction())) {
                            shareIntent.setAction("android.intent.action.SEND");
                            shareIntent.removeExtra("android.intent.extra.STREAM");
                        }

                        startActivity(Intent.createChooser(shareIntent, "Share video..."));
                    }
                });
            }
        }
    }

    public static final class VideoItem implements Serializable {
        public Uri uri;
        public String title;

        public VideoItem(Uri s, String t, int d) {
            uri = s;
            title = t;
            String durationText = EditorUtils.formatDuration(d);
        }
    }
}
