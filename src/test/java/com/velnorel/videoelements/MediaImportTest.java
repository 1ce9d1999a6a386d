/*
 * Exercises the media import screen against MediaLibrary, a fake provider installed under the
 * MediaStore authority before each test. insert puts rows into one table uri. open starts the
 * screen with a mediaType (2 for videos, 3 for images, 4 for audio in these tests) and waits until
 * its background query has filled the adapter. tap clicks a laid-out row. Results are read from
 * the finishing activity's result code and intent: a list of uri strings from the grid, a single
 * string from the audio list.
 */
package com.velnorel.videoelements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import androidx.recyclerview.widget.RecyclerView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The media import screen: the video/image grid's multi-select and the audio list's single pick. */
@RunWith(RobolectricTestRunner.class)
public class MediaImportTest {

    @Before
    public void mediaLibrary() {
        // Registering under MediaStore.AUTHORITY makes the screen's queries reach MediaLibrary
        // instead of Robolectric's MediaStore.
        Robolectric.setupContentProvider(MediaLibrary.class, MediaStore.AUTHORITY);
    }

    @Test
    public void theVideoGridReturnsTheSelectedVideos() {
        insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/mp4", 1, 2, 3);
        VEMediaImportActivity activity = open(2, 3);

        // Nothing selected: done does nothing.
        activity.doneButton.performClick();
        assertFalse(activity.isFinishing());

        RecyclerView grid = activity.findViewById(R.id.media_browser_recycler);
        // Position 1 is tapped twice, selecting and then clearing it, so only positions 0 and 2
        // (ids 1 and 3) remain selected.
        for (int position : new int[] {0, 2, 1, 1}) {
            tap(grid, position);
        }
        activity.doneButton.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Each result is the table uri with the id appended, as a string.
        assertEquals(Arrays.asList(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/1", MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/3"),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("mediaResult"));
    }

    @Test
    public void theImageGridLeavesOutGifsAndListsImagesOfNoType() {
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/png", 4);
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/gif", 5);
        // A null MIME type is stored as null and comes back null from the provider; the screen
        // still lists such rows.
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, 6);
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/jpeg", 7);
        VEMediaImportActivity activity = open(3, 3);
        // The provider ignores the selection, so the gif's absence shows the screen drops it
        // itself. The rest keep insertion order: 4, 6, 7.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/4", activity.adapter.items.get(0).uri.toString());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/6", activity.adapter.items.get(1).uri.toString());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/7", activity.adapter.items.get(2).uri.toString());
    }

    @Test
    public void aTappedSongIsReturnedAlone() {
        insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "audio/mpeg", 7, 8);
        VEMediaImportActivity activity = open(4, 2);

        // One tap on position 1 (id 8) finishes the screen at once, with no done press.
        tap(activity.findViewById(R.id.media_browser_recycler), 1);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Audio comes back as a single string extra, unlike the grid's string list.
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/8", shadowOf(activity).getResultIntent().getStringExtra("mediaResult"));
    }

    /** Starts the screen for mediaType and waits until its background query has listed count rows. */
    private static VEMediaImportActivity open(int mediaType, int count) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VEMediaImportActivity.class).putExtra("mediaType", mediaType);
        VEMediaImportActivity activity = Robolectric.buildActivity(VEMediaImportActivity.class, intent).setup().get();
        // Waits up to 5 s of wall time, because the query runs off the main thread; each idle
        // delivers whatever it has posted back.
        long end = System.currentTimeMillis() + 5000;
        while (activity.adapter.items.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Then 500 ms of looper time runs any delayed posts before the count is asserted, so a
        // short list fails rather than passing early.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(count, activity.adapter.items.size());
        return activity;
    }

    private static void tap(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so
        // positions must be on screen; these lists hold at most three rows.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Adds one row per id to the media library's table, all of one MIME type. */
    private static void insert(Uri table, String mime, long... ids) {
        for (long id : ids) {
            ContentValues values = new ContentValues();
            // The explicit _ID makes the returned and listed uris end in the id; for example, id 8
            // in the audio table gives the audio uri plus /8.
            values.put(MediaStore.MediaColumns._ID, id);
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, "media " + id);
            values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
            // Duration and size are the same for every row, so no test here depends on them.
            values.put(MediaStore.MediaColumns.DURATION, 61000);
            values.put(MediaStore.MediaColumns.SIZE, 1024);
            RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
        }
    }

    /** The device's media library, empty on the host: rows go in through insert and come back, in order, from query. */
    public static final class MediaLibrary extends ContentProvider {
        /**
         * Parallel lists: entry i of tables is the uri that row i was inserted under.
         */
        private final List<Uri> tables = new ArrayList<>();
        private final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            tables.add(uri);
            rows.add(values);
            return Uri.withAppendedPath(uri, values.getAsString(MediaStore.MediaColumns._ID));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only rows inserted under exactly this uri are returned, in insertion order.
            // Selection, its arguments and the sort order are ignored, and a column absent from a
            // row comes back null.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < rows.size(); i++) {
                if (!tables.get(i).equals(uri)) {
                    continue;
                }
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    row[c] = rows.get(i).get(projection[c]);
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * Type, delete and update are not backed by any data and return neutral values.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
