/*
 * Drives the video editor end to end under Robolectric. Each test opens the projects screen and
 * has it launch the editor on a new or saved project. It then works the editor only through
 * clicks, touches and result intents, and checks both the timeline model and the engine-side state
 * held in VENativeHelper. Media is faked by empty cache files whose metadata is registered with
 * ShadowMediaMetadataRetriever and served through a stub content provider. Helpers keep every
 * started screen in a list so teardown destroys it, and call idle() after each action so posted
 * main-thread work has run before any assertion. Positions are checked in frames, and a 2000 ms
 * file becomes 60 frames, so 30 per second.
 */
package com.velnorel.videoelements;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.editor.ToolbarController;
import app.editor.text.Clip;
import app.editor.text.Track;
import app.editor2.LoadingManager;
import app.trackcontrol.WaveView;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import util.EditorUtils;

/**
 * The editor as the projects screen opens it: new projects from picked media (mediaType 2/3/4 +
 * pathList + projectFile) and saved ones (mediaType 0 + projectFile), driven through its own views.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /** MediaStore as the import screen's picks reach the app: content://media/NAME is NAME in the cache dir, while it exists. */
    public static class MediaProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores projection, selection and order and answers with a single DATA column, which is
         * all a picker Uri needs to resolve to a file path.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
            File file = new File(getContext().getCacheDir(), uri.getLastPathSegment());
            // A missing file gives an empty cursor rather than null, so deleting a cache file
            // makes its Uri resolve to no row.
            if (file.exists()) cursor.addRow(new Object[] {file.getPath()});
            return cursor;
        }
        /**
         * The remaining operations do nothing: no type, nothing inserted and zero rows changed.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Holds every controller that start() built, in start order; back() pops the last one, so each
     * screen is destroyed once.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @After
    public void closeScreens() {
        // Destroys each screen still open after a test, walking the list from the projects screen
        // to the editors it opened.
        for (ActivityController<? extends Activity> screen : screens) screen.pause().stop().destroy();
    }

    /** Runs what the main thread has due, as idle() does, but fails where it never settles. */
    private static void idle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The 10000-task cap stops work that keeps reposting itself, so the assert below fails
        // instead of the test hanging.
        for (int task = 0; task < 10000 && !looper.isIdle(); task++) looper.runOneTask();
        assertTrue("the main thread never settles", looper.isIdle());
    }

    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views are laid out before the test touches them.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        // Work posted during startup runs here, before the activity is handed to the test.
        idle();
        return controller.get();
    }

    /** An empty media file with the length (and picture size, for video) the host's media API reports; its content Uri. */
    private static String media(String name, int durationMs, boolean video) throws Exception {
        // The file is empty; what matters is that it exists for the provider's lookup and that its
        // path keys the metadata below.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        file.createNewFile();
        // Duration is in milliseconds; the tests expect 2000 to become 60 frames and 3000 to
        // become 90.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        // Every fake file reports an audio stream, images included.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        if (video) {
            // Only video gets a picture size, 640 by 360.
            ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
            ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        }
        // The returned Uri resolves through MediaProvider back to this file's path.
        return "content://media/" + name;
    }

    private VEProjectActivity projects() {
        // Registers the provider under the authority media before the screen starts, so the Uris
        // from media() resolve for the projects screen and the editor alike.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        return start(VEProjectActivity.class, null);
    }

    /** The editor on a new project, opened by the projects screen with the picked media. */
    private VEEditorActivity newProject(int mediaType, String... paths) {
        VEProjectActivity projects = projects();
        // The projects screen starts the editor for a result rather than running it, so the editor
        // below is built from that recorded intent and the extras it carries.
        projects.startNewProject(mediaType, new ArrayList<>(Arrays.asList(paths)));
        return start(VEEditorActivity.class, shadowOf(projects).getNextStartedActivityForResult().intent);
    }

    /** The editor on the first saved project, opened by a tap on its row in the projects screen. */
    private VEEditorActivity reopen() {
        VEProjectActivity projects = projects();
        ((RecyclerView) projects.findViewById(R.id.project_activity_recycler)).getChildAt(0).performClick();
        Intent intent = shadowOf(projects).getNextStartedActivityForResult().intent;
        // A saved project opens with media type 0; new ones carry 2, 3 or 4.
        assertEquals(0, intent.getIntExtra("mediaType", -1));
        return start(VEEditorActivity.class, intent);
    }

    private void back(VEEditorActivity editor) {
        // Leaves through the editor's own back button; the tests then check the result code and
        // the saved project file.
        editor.findViewById(R.id.editor_back).performClick();
        idle();
        assertTrue(editor.isFinishing());
        // Removing the controller before destroying it keeps closeScreens from destroying the
        // editor again, and the editor finishes its lifecycle before the next screen opens.
        ActivityController<? extends Activity> screen = screens.remove(screens.size() - 1);
        screen.pause().stop().destroy();
    }

    /** Picks from the add popup's row; for media, the chooser's option and the import screen's answer. */
    private static void add(VEEditorActivity editor, int row, int option, Intent picked) {
        // Opens the add popup; it becomes the latest popup window, so its rows can be found by id.
        editor.findViewById(R.id.add_btn).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(row).performClick();
        // Option 0 marks a row with no chooser, such as text, which adds its item at once.
        if (option != 0) {
            // Picks the media kind in the chooser dialog, which makes the editor start the import
            // screen for a result.
            ShadowDialog.getLatestDialog().findViewById(option).performClick();
            // The import screen never runs: its answer goes straight back as RESULT_OK, with the
            // picks under mediaResult, a list for images and a single string for audio in these
            // tests.
            shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        }
        idle();
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    /** Clicks the toolbar item with this label (the toolbar lists the selected clip's tools). */
    private static void tool(VEEditorActivity editor, String label) {
        RecyclerView toolbar = editor.editingPanel.recyclerView;
        List<ToolbarController.ToolItem> items = editor.editingPanel.buttonAdapter.items;
        // Searches the adapter's items, not the views, because items scrolled off screen have no
        // view.
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).label.equals(label)) continue;
            // Scrolling and idling first makes the RecyclerView bind a holder for position i;
            // without it findViewHolderForAdapterPosition can return null.
            toolbar.scrollToPosition(i);
            idle();
            toolbar.findViewHolderForAdapterPosition(i).itemView.performClick();
            idle();
            return;
        }
        // A label missing from the current toolbar fails the test.
        throw new AssertionError("no tool " + label);
    }

    /** Selects the first clip of the main track and clicks this tool on it. */
    private static Clip onFirstClip(VEEditorActivity editor, String label) {
        // Piece 0 of track 0 is the first piece on the main track.
        Clip clip = clip(editor, 0, 0);
        // Selects on the timeline directly rather than by touch, so the toolbar lists the clip
        // tools before the click.
        editor.timelineManager.setSelectedClip(clip);
        tool(editor, label);
        return clip;
    }

    /** Clicks this row of the track's header menu. */
    private static void trackMenu(VEElementBase track, int row) {
        // Each track has its own header with a menu button, and the menu it opens becomes the
        // latest popup window.
        track.timeline.root.findViewById(R.id.track_controller_menu).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(row).performClick();
        idle();
    }

    private static void touch(View view, float... xy) {
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            // The first point is DOWN, the last is UP and any between are MOVE; with only two
            // points the gesture is a tap in place.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // All events share one down time and step 20 ms apart, since i advances by 2; a
            // four-point drag fires at 0, 20, 40 and 60 ms.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, action, xy[i], xy[i + 1], 0));
        }
        idle();
    }

    /** Drags a seek bar's thumb from its start to this part of its length. */
    private static void slide(SeekBar bar, float part) {
        // The touch runs along the bar's vertical middle.
        float y = bar.getHeight() / 2f;
        // Starts at the left padding where the track begins and passes the midpoint. It then ends
        // twice at part times the full width, padding included, so the UP lands where the last
        // MOVE did and part 1 reaches the right edge.
        touch(bar, bar.getPaddingLeft(), y, bar.getWidth() / 2f, y, bar.getWidth() * part, y, bar.getWidth() * part, y);
    }

    private static Clip clip(VEEditorActivity editor, int track, int piece) {
        // Pieces are flattened across every item of the track. On a main track holding a.mp4 and
        // b.mp4 with one piece each, piece 1 is b's.
        List<Clip> pieces = new ArrayList<>();
        for (Track item : editor.timelineManager.tracks.get(track).items) pieces.addAll(item.pieces);
        return pieces.get(piece);
    }

    private static long start(Clip clip) {
        // The timeline frame where the clip begins, as these tests read it; end() below gives the
        // frame where it stops.
        return clip.inPoint + clip.baseTime;
    }

    private static long end(Clip clip) {
        return clip.inPoint + clip.positionTime;
    }

    private static VENativeHelper.PieceState engine(Clip clip) {
        // The engine keeps piece state keyed by timeline id, piece id and track index; null means
        // the engine no longer holds that piece.
        return VENativeHelper.pieces.get(Arrays.asList(clip.timelineId, clip.pieceId, clip.trackIndex));
    }

    /**
     * Builds a project from one 2 s video, then adds an image, a 3 s audio file and a text item
     * through the add popup, and checks where each lands.
     */
    @Test
    public void addsVideoImageAudioAndText() throws Exception {
        VEEditorActivity editor = newProject(2, media("clip.mp4", 2000, true));
        add(editor, R.id.add_item_media, R.id.media_browser_image,
                new Intent().putStringArrayListExtra("mediaResult", new ArrayList<>(Arrays.asList(media("photo.png", 0, false)))));
        add(editor, R.id.add_item_media, R.id.media_browser_audio, new Intent().putExtra("mediaResult", media("song.mp3", 3000, false)));
        add(editor, R.id.add_item_text, 0, null);

        TrackEditor timeline = editor.timelineManager;
        Track video = timeline.mainTrack.items.get(0);
        Track image = timeline.mainTrack.items.get(1);
        assertEquals(5, video.type);
        // The engine item, keyed by owner id and index, holds the cache file's path that the
        // content Uri resolved to, not the Uri itself.
        assertEquals(new File(editor.getCacheDir(), "clip.mp4").getPath(), VENativeHelper.items.get(Arrays.asList(video.ownerId, video.index)).path);
        // 2000 ms at 30 frames a second ends at frame 60.
        assertEquals(60, end(video.pieces.get(0)));
        // the image follows the video on the main track, 3 s long
        assertEquals(6, image.type);
        assertEquals(60, start(image.pieces.get(0)));
        assertEquals(150, end(image.pieces.get(0)));
        // the audio goes on the base audio track at the playhead, which the image moved to its start
        Track audio = timeline.selectedTrack.items.get(0);
        assertEquals(8, audio.type);
        assertEquals(60, start(audio.pieces.get(0)));
        assertEquals(150, end(audio.pieces.get(0)));
        // the text goes on the overlay track in the top row
        Track text = timeline.tracks.get(1).items.get(0);
        assertEquals(0, timeline.tracks.get(1).row);
        assertEquals(7, text.type);
        // The text piece also exists on the engine side.
        assertNotNull(engine(text.pieces.get(0)));
        assertEquals("00:06", editor.totalText.getText().toString());
    }

    /**
     * Images alone fill the main track one after another, while audio alone leaves the main track
     * empty and goes on the selected track.
     */
    @Test
    public void newProjectsOfImagesOrAudioStartOnTheirTracks() throws Exception {
        VEEditorActivity images = newProject(3, media("one.png", 0, false), media("two.png", 0, false));
        List<Track> pictures = images.timelineManager.mainTrack.items;
        assertEquals(2, pictures.size());
        assertEquals(6, pictures.get(1).type);
        // Each image lasts 90 frames, so the second starts where the first ends.
        assertEquals(90, start(pictures.get(1).pieces.get(0)));
        // Closes the first editor before starting another, so only one editor is open at a time.
        back(images);

        VEEditorActivity audio = newProject(4, media("song.mp3", 3000, false));
        assertTrue(audio.timelineManager.mainTrack.items.isEmpty());
        Track song = audio.timelineManager.selectedTrack.items.get(0);
        assertEquals(8, song.type);
        // 3000 ms gives 90 frames.
        assertEquals(90, end(song.pieces.get(0)) - start(song.pieces.get(0)));
    }

    @Test
    public void playsPausesStepsAndJumps() throws Exception {
        VEEditorActivity editor = newProject(2, media("clip.mp4", 2000, true));
        // The start button parks the playhead on frame 1, not 0.
        click(editor, R.id.media_start_btn);
        assertEquals(1, VENativeHelper.playheadFrame);

        // while playing, the playhead ticks on at 30 fps and the timeline follows it, 5 px a frame
        int offset = editor.timelineSurface.getStartOffset();
        click(editor, R.id.media_play_btn);
        assertTrue(VENativeHelper.playing);
        // Playback advances in real time, so the loop sleeps and idles until the timeline has
        // scrolled 15 px, three frames, or until 5 s pass.
        long waitUntil = System.currentTimeMillis() + 5000;
        while (editor.timelineSurface.getStartOffset() < offset + 15 && System.currentTimeMillis() < waitUntil) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(editor.timelineSurface.getStartOffset() >= offset + 15);
        click(editor, R.id.media_play_btn);
        assertFalse(VENativeHelper.playing);

        click(editor, R.id.media_end_btn);
        // The end button lands on 61 for a clip ending at 60, just as start lands on 1.
        assertEquals(61, VENativeHelper.playheadFrame);
        // Frame 61 at 30 frames a second shows as two seconds.
        assertEquals("00:02", editor.elapsedText.getText().toString());
        // Each step button moves one frame: 61 back to 60, then forward twice to 62, past the
        // clip's end.
        click(editor, R.id.media_back_frame_btn);
        assertEquals(60, VENativeHelper.playheadFrame);
        click(editor, R.id.media_forward_frame_btn);
        click(editor, R.id.media_forward_frame_btn);
        assertEquals(62, VENativeHelper.playheadFrame);
        click(editor, R.id.media_start_btn);
        assertEquals(1, VENativeHelper.playheadFrame);
        assertEquals("00:00", editor.elapsedText.getText().toString());
    }

    @Test
    public void selectsAClipAndSeeksOnTheTimeline() throws Exception {
        VEEditorActivity editor = newProject(2, media("clip.mp4", 2000, true));
        WaveView wave = editor.timelineSurface;
        Clip clip = clip(editor, 0, 0);
        // Turns the clip's timeline pixels into view coordinates by subtracting the horizontal
        // scroll. The y adds the top space and the track's offset, subtracts the vertical scroll
        // and lands mid-height on the clip's track.
        float x = clip.frameWidth + clip.pixelPosition / 2f - wave.getStartOffset();
        float y = wave.topSpace + clip.owner.yOffset + wave.waveHeight / 2f - wave.getYStartOffset();
        touch(wave, x, y, x, y);
        assertSame(clip, editor.timelineManager.getSelectedClip());
        assertTrue(editor.selectionButton.on);
        // With a clip selected the first tool is Split, and it is enabled.
        assertEquals("Split", editor.editingPanel.buttonAdapter.items.get(0).label);
        assertFalse(editor.editingPanel.buttonAdapter.items.get(0).disabled);

        // dragging the timeline 100 px left moves the playhead 20 frames on
        int offset = wave.getStartOffset();
        // A drag from x 200 to 100 scrolls the timeline by 100 px.
        touch(wave, 200, 5, 150, 5, 100, 5, 100, 5);
        assertEquals(offset + 100, wave.getStartOffset());
        // The playhead is the view's centre in timeline pixels divided by 5 px a frame; with a 320
        // px wide view and offset 0 that is (160 + 100) / 5 = 52.
        assertEquals((wave.getWidth() / 2 + offset + 100) / 5, VENativeHelper.playheadFrame);
        // EditorUtils.currentFrame must agree with the engine's playhead.
        assertEquals(VENativeHelper.playheadFrame, EditorUtils.currentFrame);

        // a tap on empty space drops the selection and leaves the clip panels disabled, not shown
        touch(wave, x, wave.getHeight() - 1, x, wave.getHeight() - 1);
        assertNull(editor.timelineManager.getSelectedClip());
        assertFalse(editor.selectionButton.on);
        assertTrue(editor.editingPanel.buttonAdapter.items.get(0).disabled);
        assertEquals(View.GONE, editor.findViewById(R.id.editing_top_container).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.editing_top_container_disable_overlay).getVisibility());
    }

    @Test
    public void splitsDuplicatesAndDeletesTheSelectedClip() throws Exception {
        VEEditorActivity editor = newProject(2, media("clip.mp4", 2000, true));
        // Seeks to frame 20 through the timeline callback, so the split happens there.
        editor.timelineCallbacks.onSeekRequested(20);
        // With the playhead on the only clip, the selection button selects it and enables the clip
        // tools.
        click(editor, R.id.upper_editing_holder_selection_btn);
        tool(editor, "Split");
        Clip left = clip(editor, 0, 0), right = clip(editor, 0, 1);
        assertEquals(20, end(left));
        assertEquals(20, start(right));
        assertEquals(60, end(right));
        // The right piece plays its source from frame 20, where the cut was made.
        assertEquals(20, engine(right).srcStart);

        // a copy of the left piece goes right after it, and the main track makes room for it
        editor.timelineManager.setSelectedClip(left);
        tool(editor, "Duplicate");
        Clip copy = clip(editor, 0, 2);
        assertEquals(20, start(copy));
        assertEquals(40, end(copy));
        // The right piece shifts by the copy's 20 frames, from 20–60 to 40–80.
        assertEquals(40, start(right));
        assertEquals(80, end(right));
        assertNotNull(engine(copy));

        editor.timelineManager.setSelectedClip(left);
        tool(editor, "Delete");
        // the main track closes the gap
        assertNull(engine(left));
        assertEquals(2, editor.timelineManager.mainTrack.items.get(0).pieces.size());
        // With left gone, copy moves from 20 to 0 and right from 40 to 20.
        assertEquals(0, start(copy));
        assertEquals(20, start(right));
        // The engine's timeline position plus the base time gives the same 20, so the gap is
        // closed on the engine side too.
        assertEquals(20, engine(right).timelinePos + right.baseTime);
    }

    @Test
    public void changesTheClipSpeed() throws Exception {
        VEEditorActivity editor = newProject(2, media("a.mp4", 2000, true), media("b.mp4", 1000, true));
        Clip next = clip(editor, 0, 1);
        Clip clip = onFirstClip(editor, "Speed");
        SeekBar speed = editor.findViewById(R.id.speed_picker_seekbar);
        // The tooltip starts at normal speed.
        assertEquals("1.0", ((TextView) editor.findViewById(R.id.speed_picker_tooltip)).getText().toString());
        // Sliding to the far right sets 4x.
        slide(speed, 1);
        assertEquals(4.0f, clip.speed, 0);
        assertEquals(4.0f, engine(clip).speed, 0);
        // 60 frames at 4x last 15.
        assertEquals(15, end(clip));
        // the clip after it on the main track moves up
        assertEquals(15, start(next));
    }

    @Test
    public void aFractionalSpeedIsSetWhereTheLocaleWritesADecimalComma() throws Exception {
        Locale locale = Locale.getDefault();
        // This locale writes decimals with a comma.
        Locale.setDefault(Locale.GERMANY);
        try {
            VEEditorActivity editor = newProject(2, media("a.mp4", 2000, true));
            Clip clip = onFirstClip(editor, "Speed");
            slide(editor.findViewById(R.id.speed_picker_seekbar), 0.3f);
            String shown = ((TextView) editor.findViewById(R.id.speed_picker_tooltip)).getText().toString();
            // Float.parseFloat accepts only a dot, so this passes only if the tooltip shows the
            // speed with a dot and the clip holds that same value.
            assertEquals(Float.parseFloat(shown), clip.speed, 0);
            assertTrue(clip.speed < 1);
        } finally {
            // Restores the default locale so later tests format numbers as before.
            Locale.setDefault(locale);
        }
    }

    /** A file with one audio track of two sync samples 20 ms apart; a new extractor sits on the first. */
    @Implements(MediaExtractor.class)
    public static class TwoSampleExtractor {
        /**
         * Index of the current sample; a fresh shadow starts at 0, the first sample.
         */
        private int sample;
        @Implementation protected void setDataSource(String path) {}
        @Implementation protected int getTrackCount() { return 1; }
        /**
         * Reports one AAC stereo track at 44.1 kHz.
         */
        @Implementation protected MediaFormat getTrackFormat(int track) { return MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2); }
        @Implementation protected void selectTrack(int track) {}
        /**
         * The first call moves 0 to 1 and returns true; the second moves 1 to 2 and returns false,
         * leaving the extractor past its end.
         */
        @Implementation protected boolean advance() { return ++sample < 2; }
        /**
         * Both samples carry the sync flag; past the end the flags are -1.
         */
        @Implementation protected int getSampleFlags() { return sample < 2 ? MediaExtractor.SAMPLE_FLAG_SYNC : -1; }
        /**
         * Times are in microseconds, as MediaExtractor reports them: 0 and 20000, 20 ms apart.
         */
        @Implementation protected long getSampleTime() { return sample * 20000L; }
    }

    /**
     * With this extractor in place, the engine item for the video must receive the audio sync
     * times 0 and 20000, including the first sample.
     */
    @Test
    @Config(shadows = TwoSampleExtractor.class)
    public void aVideosAudioSyncSamplesReachTheEngineFromTheFirst() throws Exception {
        Track video = clip(newProject(2, media("clip.mp4", 2000, true)), 0, 0).track;
        VENativeHelper.ItemState item = VENativeHelper.items.get(Arrays.asList(video.ownerId, video.index));
        // The loop below sleeps without idling the main looper, so the times have to arrive from
        // another thread; it gives up after 5 s.
        long waitUntil = System.currentTimeMillis() + 5000;
        while (item.audioIFrameTimes == null && System.currentTimeMillis() < waitUntil) Thread.sleep(20);
        assertArrayEquals(new long[] {0, 20000}, item.audioIFrameTimes);
    }

    @Test
    public void mutesAndSetsTheClipVolume() throws Exception {
        VEEditorActivity editor = newProject(2, media("clip.mp4", 2000, true));
        Clip clip = onFirstClip(editor, "Audio");
        click(editor, R.id.audio_clip_options_mute);
        assertTrue(clip.muted);
        assertTrue(engine(clip).muted);

        click(editor, R.id.audio_clip_options_volume);
        SeekBar volume = editor.bottomPicker.seekBar;
        // The volume picker opens at the clip's current volume, 100.
        assertEquals(100, volume.getProgress());
        // Sliding to 0.4 of the view's width, padding included, must land below 50.
        slide(volume, 0.4f);
        assertEquals(volume.getProgress(), clip.volume);
        assertTrue(clip.volume < 50);
        assertEquals(clip.volume, engine(clip).volume);
        // The volume row's label shows the new value.
        assertEquals(String.valueOf(clip.volume), ((TextView) editor.findViewById(R.id.audio_clip_options_volume_txt)).getText().toString());
    }

    @Test
    public void mutesSetsTheVolumeOfAndRemovesATrack() throws Exception {
        VEEditorActivity editor = newProject(2, media("clip.mp4", 2000, true));
        add(editor, R.id.add_item_text, 0, null);
        VEElementBase overlay = editor.timelineManager.tracks.get(1);
        // The overlay track holds the text item just added.
        overlay.timeline.muteButton.performClick();
        assertTrue(overlay.muted);
        assertTrue(VENativeHelper.tracks.get(overlay.editorId).muted);

        trackMenu(overlay, R.id.track_controller_menu_volume);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        SeekBar volume = popup.getContentView().findViewById(R.id.volume_bar);
        // the bar's top is the loudest
        float x = volume.getWidth() / 2f;
        // A tap at 70% of the height sets 30, since the volume counts up from the bottom.
        touch(volume, x, volume.getHeight() * 0.7f, x, volume.getHeight() * 0.7f);
        popup.dismiss();
        assertEquals(30, overlay.volume);
        assertEquals(30, VENativeHelper.tracks.get(overlay.editorId).volume);

        trackMenu(overlay, R.id.track_controller_remove_track);
        assertFalse(editor.timelineManager.tracks.contains(overlay));
        assertNull(VENativeHelper.tracks.get(overlay.editorId));
        // With the overlay gone, the main track moves up into row 0.
        assertEquals(0, editor.timelineManager.mainTrack.row);

        // undo brings the track back in its row, with its clip, volume and mute
        click(editor, R.id.upper_editing_undo);
        VEElementBase restored = editor.timelineManager.findTrackById(overlay.editorId);
        assertEquals(0, restored.row);
        assertEquals(1, editor.timelineManager.mainTrack.row);
        assertTrue(VENativeHelper.tracks.get(overlay.editorId).muted);
        assertEquals(30, VENativeHelper.tracks.get(overlay.editorId).volume);
        assertNotNull(engine(restored.items.get(0).pieces.get(0)));
    }

    @Test
    public void undoesAndRedoesAnEdit() throws Exception {
        VEEditorActivity editor = newProject(2, media("clip.mp4", 2000, true));
        // Deleting the only clip leaves the video item with no pieces.
        Clip clip = onFirstClip(editor, "Delete");
        assertTrue(editor.timelineManager.mainTrack.items.get(0).pieces.isEmpty());

        click(editor, R.id.upper_editing_undo);
        Clip restored = clip(editor, 0, 0);
        // Undo restores the same track index and the full 60-frame length.
        assertEquals(clip.trackIndex, restored.trackIndex);
        assertEquals(60, end(restored));
        assertNotNull(engine(restored));

        click(editor, R.id.upper_editing_redo);
        assertTrue(editor.timelineManager.mainTrack.items.get(0).pieces.isEmpty());
        // Redo removes the piece from the engine again.
        assertNull(engine(restored));
    }

    @Test
    public void undoOfADeleteKeepsTheSourceRangeOfASpedUpClip() throws Exception {
        VEEditorActivity editor = newProject(2, media("beach.mp4", 2000, true), media("city.mp4", 1000, true));
        Clip city = clip(editor, 0, 1);
        editor.timelineManager.setSelectedClip(city);
        tool(editor, "Speed");
        slide(editor.findViewById(R.id.speed_picker_seekbar), 1);
        List<Long> range = Arrays.asList(city.baseTime, city.outPoint, engine(city).srcStart, engine(city).srcEnd);
        // city is 1000 ms, 30 source frames; at 4x it still covers all 30 source frames while
        // taking less time on the timeline.
        assertEquals(30, city.outPoint - city.baseTime);

        // deleting beach moves city to the start; undo puts it back with its whole source range
        onFirstClip(editor, "Delete");
        assertEquals(0, start(clip(editor, 0, 0)));
        click(editor, R.id.upper_editing_undo);
        city = clip(editor, 0, 1);
        // The four values read before the delete must match after undo.
        assertEquals(range, Arrays.asList(city.baseTime, city.outPoint, engine(city).srcStart, engine(city).srcEnd));
    }

    @Test
    public void savesOnBackAndReopens() throws Exception {
        VEEditorActivity editor = newProject(2, media("clip.mp4", 2000, true));
        add(editor, R.id.add_item_media, R.id.media_browser_audio, new Intent().putExtra("mediaResult", media("song.mp3", 3000, false)));
        add(editor, R.id.add_item_text, 0, null);
        // Sets speed 2 straight on the clip, without the picker.
        clip(editor, 0, 0).setSpeed(2, true);
        // Mutes the selected track, the base audio track.
        editor.timelineManager.selectedTrack.timeline.muteButton.performClick();
        back(editor);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // A new project is saved under files/projects as Project 1.ve.
        assertTrue(new File(editor.getFilesDir(), "projects/Project 1.ve").isFile());

        VEEditorActivity reopened = reopen();
        TrackEditor timeline = reopened.timelineManager;
        // The main track, the base audio track and the text overlay track.
        assertEquals(3, timeline.tracks.size());
        Clip video = timeline.mainTrack.items.get(0).pieces.get(0);
        assertEquals(2.0f, video.speed, 0);
        // 60 frames at 2x end at 30.
        assertEquals(30, end(video));
        assertTrue(timeline.selectedTrack.muted);
        assertTrue(VENativeHelper.tracks.get(timeline.selectedTrack.editorId).muted);
        assertEquals(8, timeline.selectedTrack.items.get(0).type);
        assertEquals(7, timeline.findTrackById(timeline.tracks.get(2).editorId).items.get(0).type);
        // The loading dialog has closed once reopening is done.
        assertFalse(LoadingManager.instance.dialog.dialog.isShowing());
        assertTrue(new File(reopened.projectFile.thumbnailPath).isFile());
    }

    @Test
    public void aSaveThatCannotBeWrittenIsReported() throws Exception {
        VEEditorActivity editor = newProject(2, media("clip.mp4", 2000, true));
        // a folder holds the project file's name
        new File(editor.getFilesDir(), "projects/Project 1.ve").mkdirs();
        back(editor);
        // The failure is reported as a toast rather than thrown.
        assertEquals("The project could not be saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reopensAProjectWhoseMediaIsGoneWithAnAlertAndNoGap() throws Exception {
        VEEditorActivity editor = newProject(2, media("a.mp4", 2000, true), media("b.mp4", 1000, true));
        back(editor);
        // Removes a.mp4's file while the saved project still refers to it.
        new File(editor.getCacheDir(), "a.mp4").delete();

        VEEditorActivity reopened = reopen();
        List<Track> items = reopened.timelineManager.mainTrack.items;
        // Only b's item is left on the main track.
        assertEquals(1, items.size());
        // b moves to frame 0 instead of keeping its old start after a's 60 frames.
        assertEquals(0, start(items.get(0).pieces.get(0)));
        boolean alerted = false;
        // Any shown alert carrying the removed-media message counts.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            alerted |= dialog.isShowing() && dialog instanceof AlertDialog
                    && "Dependency media file has been removed or deleted.".contentEquals(shadowOf((AlertDialog) dialog).getMessage());
        }
        assertTrue(alerted);
    }
}
