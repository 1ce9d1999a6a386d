/*
 * Lets the user browse the device's videos, images or audio tracks and return a chosen set of
 * content URIs to the caller. onCreate picks the list layout from the mediaType extra. A pooled
 * background thread then queries MediaStore, newest first, and posts each row to the UI thread as
 * a MediaItem for MediaAdapter to show. Grid cells get a MediaImportSelectToggle click listener
 * and audio rows a MediaImportConfirmClick listener. The done button gathers every selected item's
 * URI into the "mediaResult" extra and finishes with RESULT_OK, while thumbnails cached on each
 * MediaItem spare reloads when a cell is rebound.
 */
package com.velnorel.videoelements;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;
import com.velnorel.videoelements.custom.VEImageButton;
import app.dialog.ProgressDialogHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import util.EditorUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VEMediaImportActivity extends AppCompatActivity {
    /**
     * Static, so one pool of 16 threads is shared by every instance of this activity; each
     * onCreate submits a single query task to it.
     */
    public static final ExecutorService threadPool = Executors.newFixedThreadPool(16);

    /**
     * Read once from the intent in onCreate, where 2 means videos, 3 images and 4 audio; the
     * adapter's view type and its bind logic both branch on this same value.
     */
    public int mediaType;
    public MediaAdapter adapter;
    /**
     * Stays null until the done button is pressed with at least one item selected; onDestroy
     * checks it before dismissing.
     */
    public ProgressDialogHolder loadingDialog = null;
    public VEImageButton doneButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.media_browser);

        doneButton = findViewById(R.id.media_browser_done);
        RecyclerView recyclerView = findViewById(R.id.media_browser_recycler);

        findViewById(R.id.media_browser_back).setOnClickListener(v -> finish());
        // Walks the adapter's full list, not only the visible rows, so selections on cells
        // scrolled off screen are still returned, in list order.
        doneButton.setOnClickListener(v -> {
            ArrayList<String> selectedResults = new ArrayList<>();
            for (MediaItem item : adapter.items) {
                if (item.selected) { selectedResults.add(item.uri.toString()); }
            }

            // With nothing selected the click does nothing: no result is set and the screen stays
            // open.
            if (selectedResults.size() > 0) {
                // Shown just before finish() and kept from closing on outside touches, so it stays
                // up until onDestroy dismisses it.
                loadingDialog = new ProgressDialogHolder(this, "Loading..");
                loadingDialog.show();
                if (loadingDialog.dialog != null) {
                    loadingDialog.dialog.setCanceledOnTouchOutside(false);
                }

                Intent resultIntent = new Intent();
                resultIntent.putStringArrayListExtra("mediaResult", selectedResults);
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });

        // Defaults to 1 when the extra is absent, a value that none of the query branches handles,
        // so the grid opens empty.
        mediaType = getIntent().getIntExtra("mediaType", 1);
        // Audio gets a single-column vertical list and loses the bottom bar; every other type gets
        // a three-column grid.
        if (mediaType == 4) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            findViewById(R.id.media_browser_bottom).setVisibility(View.GONE);
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        }
        adapter = new MediaAdapter();
        recyclerView.setAdapter(adapter);
        // MediaStore queries run off the main thread, and every change headed for the adapter is
        // posted back with runOnUiThread because RecyclerView adapters must be touched on the UI
        // thread.
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (mediaType == 2) {
                    String[] addedVideosProjection = {
                            MediaStore.Video.Media._ID,
                            MediaStore.Video.Media.DISPLAY_NAME,
                            MediaStore.Video.Media.DURATION,
                            MediaStore.Video.Media.SIZE,
                            MediaStore.Video.Media.MIME_TYPE,
                    };

                    // DATE_ADDED DESC puts the most recently added files first; try-with-resources
                    // closes the cursor even if a column lookup throws.
                    try (Cursor cursor = getApplicationContext().getContentResolver()
                            .query(
                                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                    addedVideosProjection,
                                    null,
                                    null,
                                    MediaStore.Video.Media.DATE_ADDED + " DESC"
                            )
                    ) {
                        // With no cursor the task ends here and no refresh step is posted.
                        if (cursor == null) return;

                        // Column indexes are resolved once before the loop instead of once per
                        // row.
                        int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
                        int nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
                        int durationColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
                        int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
                        int mime_typeColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE);

                        while (cursor.moveToNext()) {
                            // Get values of columns for a given video.
                            long id = cursor.getLong(idColumn);
                            String mime = cursor.getString(mime_typeColumn);
                            String name = cursor.getString(nameColumn);
                            int duration = cursor.getInt(durationColumn);
                            int size = cursor.getInt(sizeColumn);

                            Uri contentUri = ContentUris.withAppendedId(
                                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                            // DURATION is MediaStore's value in milliseconds; MediaItem formats it
                            // once into durationText.
                            MediaItem videoItem = new MediaItem(contentUri, name, duration);
                            // One UI-thread post per row, and posts run in the order they are
                            // queued, so items arrive in the cursor's newest-first order.
                            runOnUiThread(new MediaImportAddItem(VEMediaImportActivity.this, videoItem));
                        }

                        // Queued after every add task from this scan, so it runs only once the
                        // whole list is in place.
                        runOnUiThread(new DelayedMediaImportRefresh(VEMediaImportActivity.this));
                    }
                } else if (mediaType == 3) {
                    String[] addedVideosProjection = {
                            MediaStore.Images.Media._ID,
                            MediaStore.Images.Media.DISPLAY_NAME,
                            MediaStore.Images.Media.SIZE,
                            MediaStore.Images.Media.MIME_TYPE
                    };

                    try (Cursor cursor = getApplicationContext().getContentResolver()
                            .query(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    addedVideosProjection,
                                    null,
                                    null,
                                    MediaStore.Images.Media.DATE_ADDED + " DESC"
                            )
                    ) {
                        if (cursor == null) return;

                        int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                        int nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
                        int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
                        int mime_typeColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE);

                        while (cursor.moveToNext()) {
                            // Get values of columns for a given image.
                            long id = cursor.getLong(idColumn);
                            String mime = cursor.getString(mime_typeColumn);
                            String name = cursor.getString(nameColumn);
                            int size = cursor.getInt(sizeColumn);

                            Uri contentUri = ContentUris.withAppendedId(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);

                            // Only rows whose MIME type is exactly image/gif are skipped; every
                            // other image, including a row with a null MIME type, is added.
                            if ("image/gif".equals(mime)) continue;
                            // Images pass 0 as the duration; onBindViewHolder only makes the
                            // duration view visible for videos.
                            MediaItem item = new MediaItem(contentUri, name, 0);
                            runOnUiThread(new MediaImportAddItem(VEMediaImportActivity.this, item));
                        }

                        runOnUiThread(new DelayedMediaImportRefreshTask(VEMediaImportActivity.this));
                    }
                } else if (mediaType == 4) { //Audio Query
                    // Audio rows reuse MediaItem with the track duration but are shown in the
                    // vertical list rather than the grid.
                    String[] addedVideosProjection = {
                            MediaStore.Audio.Media._ID,
                            MediaStore.Audio.Media.DISPLAY_NAME,
                            MediaStore.Audio.Media.DURATION,
                            MediaStore.Audio.Media.SIZE
                    };

                    try (Cursor cursor = getApplicationContext().getContentResolver()
                            .query(
                                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                    addedVideosProjection,
                                    null,
                                    null,
                                    MediaStore.Images.Media.DATE_ADDED + " DESC"
                            )
                    ) {
                        if (cursor == null) return;
                        int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
                        int nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
                        int durationColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
                        int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE);

                        while (cursor.moveToNext()) {
                            // Get values of columns for a given audio track.
                            long id = cursor.getLong(idColumn);
                            String name = cursor.getString(nameColumn);
                            int duration = cursor.getInt(durationColumn);
                            int size = cursor.getInt(sizeColumn);

                            Uri contentUri = ContentUris.withAppendedId(
                                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
                            MediaItem videoItem = new MediaItem(contentUri, name, duration);
                            runOnUiThread(new MediaImportAddItem(VEMediaImportActivity.this, videoItem));
                        }

                        runOnUiThread(new DelayedMediaImportRefreshAction(VEMediaImportActivity.this));
                    }
                }
            }
        });
    }

    @Override
    public final void onDestroy() {
        // Dismisses the dialog shown by the done button so it does not stay attached to the window
        // of a destroyed activity; both the holder and its dialog can be null here.
        if (loadingDialog != null) {
            if (loadingDialog.dialog != null) {
                loadingDialog.dialog.dismiss();
            }
        }

        super.onDestroy();
    }

    /**
     * Inner class, so it reads the activity's mediaType directly; the adapter never adds to its
     * own items list, which starts empty.
     */
    public final class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public ArrayList<MediaItem> items;
        public final VEMediaImportActivity activity = VEMediaImportActivity.this;

        public MediaAdapter() {
            items = new ArrayList<>();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // viewType comes from getItemViewType, which returns mediaType. So 4 always gets the vertical holder
            // and every other type gets the grid holder.
            RecyclerView.ViewHolder holder;
            if (viewType == 4) {//Vertical View
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_browser_item_vertical, parent, false);
                holder = new VerticalItemHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_browser_item_horizontal, parent, false);
                // The parent RecyclerView is passed in so the holder can size the cell from its
                // width.
                holder = new HorizontalItemHolder(view, (RecyclerView) parent);
            }

            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            // Every row has the same type. onBindViewHolder casts the holder using the same mediaType, so the two
            // must stay in step.
            return mediaType;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            MediaItem item = items.get(position);
            // This branch must match the holder type chosen in onCreateViewHolder; audio rows
            // carry only a title and their item.
            if (mediaType == 4) {
                VerticalItemHolder vHolder = (VerticalItemHolder) holder;
                vHolder.title.setText(item.title);
                vHolder.item = item;
            } else {
                HorizontalItemHolder hHolder = (HorizontalItemHolder) holder;
                hHolder.title.setText(item.title);
                // Videos show the formatted duration, while for images the title view is hidden
                // instead, leaving just the thumbnail.
                if (mediaType == 2) {
                    hHolder.duration.setText(item.durationText);
                    hHolder.duration.setVisibility(View.VISIBLE);
                } else {
                    hHolder.title.setVisibility(View.GONE);
                }

                // The first bind of an item starts a Glide load, and MediaThumbnailTarget stores
                // the result on the item, so later binds take the else branch with no reload.
                if (item.thumbnail == null) {
                    // Load the item's uri as a 320x320 bitmap thumbnail
                    Glide.with(getApplicationContext()).asBitmap().load(item.uri)
                            .apply(new RequestOptions().override(320, 320))
                            .into(new MediaThumbnailTarget(hHolder, item));
                } else {
                    hHolder.thumbnail.setImageBitmap(item.thumbnail);
                }

                // Re-applied on every bind because a recycled holder keeps the overlay state of
                // whatever item it showed before.
                if (item.selected) {
                    hHolder.selectedLayout.setVisibility(View.VISIBLE);
                } else {
                    hHolder.selectedLayout.setVisibility(View.GONE);
                }
                // The click listener set in the constructor reads this field, so it acts on the
                // item bound last rather than the one the holder was created for.
                hHolder.item = item;
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Row for the audio list; clicks go to MediaImportConfirmClick, which is given this
         * holder.
         */
        public final class VerticalItemHolder extends RecyclerView.ViewHolder {
            public TextView title;
            public MediaItem item;
            public final MediaAdapter adapter = MediaAdapter.this;

            public VerticalItemHolder(View v) {
                super(v);
                title = v.findViewById(R.id.media_browser_item_title);
                ImageView image = v.findViewById(R.id.media_browser_item_image);
                v.setOnClickListener(new MediaImportConfirmClick(this));
            }
        }

        /**
         * Square grid cell for videos and images, with a selection overlay the same size as the
         * thumbnail.
         */
        public final class HorizontalItemHolder extends RecyclerView.ViewHolder {
            public ImageView thumbnail;
            public TextView title;
            public TextView duration;
            public MediaItem item;
            public FrameLayout selectedLayout;
            public final MediaAdapter adapter = MediaAdapter.this;

            public HorizontalItemHolder(View v, RecyclerView parent) {
                super(v);
                title = v.findViewById(R.id.media_browser_item_title);
                thumbnail = v.findViewById(R.id.media_browser_item_image);
                selectedLayout = v.findViewById(R.id.media_browser_item_selected_lay);
                duration = v.findViewById(R.id.media_browser_item_duration);

                int margin = (int) getResources().getDimension(R.dimen.media_browse_item_gap);
                // Three cells per row, minus a gap on each side. With a 1080 px list and an 8 px
                // gap, gridSize = 1080 / 3 - 16 = 344 px. The parent's width at creation time is
                // used, so the list must already be laid out.
                int gridSize = parent.getWidth() / 3 - (margin * 2);
                // The cell, the thumbnail container, the title and the overlay all take this
                // width; the container and overlay also take it as their height so they stay
                // square.
                v.getLayoutParams().width = gridSize;
                ((View) thumbnail.getParent()).getLayoutParams().width = gridSize;
                ((View) thumbnail.getParent()).getLayoutParams().height = gridSize;
                title.getLayoutParams().width = gridSize;
                selectedLayout.getLayoutParams().width = gridSize;
                selectedLayout.getLayoutParams().height = gridSize;
                // Clicks go to MediaImportSelectToggle, which is given this holder and so reaches
                // the item bound to it.
                v.setOnClickListener(new MediaImportSelectToggle(this));
            }
        }
    }

    /**
     * One row of the MediaStore result. thumbnail and selected live on the item rather than the
     * holder, so they survive view recycling.
     */
    public static final class MediaItem implements Serializable {
        public Uri uri;
        public String title;
        public String durationText;
        public Bitmap thumbnail;
        public boolean selected;

        public MediaItem(Uri s, String t, int d) {
            uri = s;
            title = t;
            // Formatted once here from the millisecond value; images pass 0 through the same call.
            durationText = EditorUtils.formatDuration(d);
        }
    }
}
