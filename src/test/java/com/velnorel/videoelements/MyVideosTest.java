/*
 * Checks the My videos screen against MediaStoreProvider. A test fills the provider's files map,
 * openMyVideos starts the activity and waits for its scan on the static thread pool, and then the
 * list or the empty state is inspected. Only files under DCIM/VideoElements are listed; a Camera
 * file is skipped. Play and share both carry the video's content uri built from its id.
 */
package com.velnorel.videoelements;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import java.util.concurrent.ThreadPoolExecutor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
/** My videos: the exported videos under DCIM/VideoElements, to play or share, or the empty state. */
public class MyVideosTest {

    @Test
    public void myVideosListsTheExportedVideosToPlayAndShare() throws Exception {
        MediaStoreProvider store = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        store.files.put(7L, "/storage/emulated/0/DCIM/VideoElements/Project 1.mp4");
        store.files.put(8L, "/storage/emulated/0/DCIM/Camera/holiday.mp4");
        VEMyVideosActivity activity = openMyVideos();

        RecyclerView list = activity.recyclerView;
        assertEquals(View.VISIBLE, list.getVisibility());
        // Only id 7 lies under DCIM/VideoElements, so the Camera file is left out and one row
        // shows.
        assertEquals(1, list.getChildCount());
        // Both intents carry the content uri built from the external video table and id 7, not the
        // file path.
        Uri video = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 7);
        VEMyVideosActivity.VideoAdapter.VideoItemHolder row = (VEMyVideosActivity.VideoAdapter.VideoItemHolder)
                list.getChildViewHolder(list.getChildAt(0));
        assertEquals("Project 1.mp4", row.title.getText().toString());

        row.itemView.performClick();
        // Taps go through a chooser, so the intent under test is the chooser's EXTRA_INTENT; the
        // same holds for share below.
        Intent play = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(video, play.getData());

        row.shareButton.performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/mp4", share.getType());
        assertEquals(video, share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void myVideosShowsTheEmptyStateWithoutExportedVideos() throws Exception {
        // The first open runs before any provider is registered under the MediaStore authority,
        // and the second has only a file outside VideoElements; both must give the empty state.
        VEMyVideosActivity activity = openMyVideos();
        assertEquals(View.VISIBLE, activity.emptyText.getVisibility());
        assertEquals(View.GONE, activity.recyclerView.getVisibility());

        MediaStoreProvider store = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        store.files.put(8L, "/storage/emulated/0/DCIM/Camera/holiday.mp4");
        activity = openMyVideos();
        assertEquals(View.VISIBLE, activity.emptyText.getVisibility());
        assertEquals(View.GONE, activity.recyclerView.getVisibility());
    }

    /** Starts the screen and lets its scan run to the end. */
    private static VEMyVideosActivity openMyVideos() throws InterruptedException {
        // The completed count is read before the screen starts, so the wait ends once this
        // screen's scan has finished, not an earlier one. The loop has no time limit.
        ThreadPoolExecutor scans = (ThreadPoolExecutor) VEMyVideosActivity.threadPool;
        long done = scans.getCompletedTaskCount();
        VEMyVideosActivity activity = Robolectric.setupActivity(VEMyVideosActivity.class);
        while (scans.getCompletedTaskCount() == done) {
            Thread.sleep(5);
        }
        // Idling delivers what the scan posted back to the main thread before the views are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
