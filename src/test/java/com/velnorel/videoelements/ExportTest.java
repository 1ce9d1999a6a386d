/*
 * Drives the editor's export screen end to end under Robolectric. setUp registers a fake H.264
 * encoder and clears the shared static flags. openExport builds a one-clip project whose
 * MediaStore row and retriever metadata the test supplies, presses Export and keeps the fragment
 * that appears. Tests change quality or bitrate through the real views, start the export, and then
 * wait in one of two ways: idleUntil pumps the main looper, while sleepUntil leaves it queued so a
 * cancel can be ordered against the exporter's own threads. Results are read back from MediaStore
 * by display name, from the fragment's fields, and from the watermark bitmap that the GLUtils
 * shadow captures.
 */
package com.velnorel.videoelements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.opengl.GLUtils;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.editor2.Timeline;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

/**
 * The export screen as the editor's Export button opens it: quality, bitrate and estimate, the
 * export into MediaStore with its completion dialog, cancel, and the free state's limits.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ExportTest.WatermarkUpload.class)
public class ExportTest {

    /** Keeps a copy of the bitmap the exporter uploads as the watermark texture. */
    @Implements(GLUtils.class)
    public static class WatermarkUpload {
        /**
         * Static so the shadow method can set it. Null means no texture upload has happened since
         * setUp cleared it, which the 720p test relies on.
         */
        static Bitmap watermark;

        @Implementation
        protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
            // A new immutable ARGB_8888 copy is stored, so the pixel check later reads a bitmap
            // that only the test holds.
            watermark = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
    }

    private VEEditorActivity editor;
    private ExportFragment export;

    @Before
    public void setUp() {
        // Both statics outlive a single test; resetting them keeps one test's watermark or held
        // audio encoder from leaking into the next.
        WatermarkUpload.watermark = null;
        audioHeld = false;
        // The device's H.264 encoder, as the quality list checks it: up to 4096x2304.
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel52;
        // The encoder is added with surface input only. refusedQualitiesKeepTheCurrentOne resets
        // the codec list to remove it, and that is how that test makes 1080p unsupported.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.device.avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 4096, 2304)).setIsEncoder(true)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[] {level})
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build())
                .build());
    }

    /**
     * Opens the editor on a new project of one 1080p video of the given length, with the intent
     * the projects screen sends for picked videos, and presses Export.
     */
    private void openExport(String durationMs) throws InterruptedException {
        // Inserting a display name into Robolectric's MediaStore yields a content uri. The DATA
        // path read back from that row is the key the retriever metadata below is registered
        // under.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "clip.mp4");
        Uri clip = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        try (Cursor cursor = resolver.query(clip, new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            cursor.moveToFirst();
            String path = cursor.getString(0);
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080");
            // The duration goes in as text because retriever metadata values are strings. 2000
            // gives a 2 s clip; 60000 gives a one-minute clip that is still exporting when cancel
            // is pressed.
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs);
        }
        Timeline project = new Timeline();
        project.name = "Project 1";
        ArrayList<String> paths = new ArrayList<>();
        paths.add(clip.toString());
        // The editor receives picked videos as mediaType 2 plus pathList holding the clip's
        // content uri string. The Timeline named Project 1 is why the export's display name is
        // Project 1.mp4.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VEEditorActivity.class).putExtra("mediaType", 2)
                .putStringArrayListExtra("pathList", paths).putExtra("projectFile", project);
        editor = Robolectric.buildActivity(VEEditorActivity.class, intent).setup().get();
        // Export is pressed only once the timeline reports a positive length, that is once the
        // clip has been loaded; otherwise idleUntil fails the test after about 10 s.
        idleUntil(() -> editor.timelineManager.getTotalDuration(false) > 0);
        editor.findViewById(R.id.export_btn).performClick();
        // Idling runs the click's queued work so that bottomSheet already holds the export
        // fragment when it is read.
        shadowOf(Looper.getMainLooper()).idle();
        export = editor.bottomSheet;
    }

    /** Runs the main looper until done holds while the export's own threads go on, for about 10 s at most. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 2000 rounds with a 5 ms sleep give the 10 s budget, plus whatever the idles take. The
        // condition is checked before each round, so a condition that is already true returns at
        // once.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // Unlike sleepUntil, a timeout here fails the test with the condition still false.
        assertTrue(done.getAsBoolean());
    }

    /** Waits, without running the main looper, until done holds, for about 10 s at most. */
    private static void sleepUntil(BooleanSupplier done) throws InterruptedException {
        // There is no assertion: on timeout it returns quietly and the caller's next assertion
        // decides. Main-looper tasks such as dialog clicks stay queued, which the cancel tests use
        // to control their order.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
        }
    }

    /** Opens the quality sheet and taps the row with the label. */
    private void pickQuality(String label) {
        editor.findViewById(R.id.export_lay_quality_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only rows the recycler has laid out are children, so the label must be among them. When
        // no row matches, nothing is clicked and the quality stays unchanged.
        ViewGroup rows = export.qualityAdapter.sheet.getView().findViewById(R.id.export_quality_recycler);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (label.equals(((TextView) row.findViewById(R.id.export_quality_item_title)).getText().toString())) {
                row.performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Cursor exportedVideo() {
        // Matches on the display name that the project name produces. Callers read the columns by
        // index: 0 is the relative path, 1 the pending flag, 2 the file path.
        return RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.IS_PENDING, MediaStore.MediaColumns.DATA},
                MediaStore.MediaColumns.DISPLAY_NAME + "=?", new String[] {"Project 1.mp4"}, null);
    }

    @Test
    public void qualityAndBitrateSetTheOutputSizeAndTheEstimate() throws InterruptedException {
        openExport("2000");
        // Before any pick, the screen shows the default quality (720p, per later assertions) and a
        // 1 mb estimate for the 2 s clip.
        assertEquals("Estimated size: 1 mb", export.estimatedText.getText().toString());

        pickQuality("1080p (FHD)");
        assertEquals("1080p (FHD)", export.qualityValue.getText().toString());
        assertEquals("10.0 Mbps", export.bitrateValue.getText().toString());
        // The figures are consistent with bitrate times length with the fraction dropped: 10 Mbps
        // for 2 s is 20 Mb, or 2.5 MB, shown as 2 mb; 15 Mbps gives 3.75 MB, shown as 3 mb.
        assertEquals("Estimated size: 2 mb", export.estimatedText.getText().toString());
        assertEquals(1920, export.outputWidth);
        assertEquals(1080, export.outputHeight);
        assertFalse(export.qualityAdapter.sheet.isVisible());

        // Setting the seek bar to its maximum takes the bitrate to its top value and updates both
        // texts.
        export.bitrateSeek.setProgress(export.bitrateSeek.getMax());
        assertEquals("15.0 Mbps", export.bitrateValue.getText().toString());
        assertEquals("Estimated size: 3 mb", export.estimatedText.getText().toString());
    }

    @Test
    public void exportWritesTheVideoAndShowsTheCompletionDialog() throws InterruptedException {
        openExport("2000");
        export.exportButton.performClick();
        // Both conditions must hold. The dialog appears on the main looper, while loopActive
        // clearing shows the exporter's thread has finished too, so the file checks below do not
        // race it.
        idleUntil(() -> export.completeDialog != null && !export.exportHelper.loopActive);

        assertTrue(export.completeDialog.isShowing());
        // The working file is gone once its content is in MediaStore.
        assertFalse(export.outputFile.exists());
        try (Cursor video = exportedVideo()) {
            assertTrue(video.moveToFirst());
            assertTrue(video.getString(0).startsWith("DCIM/VideoElements"));
            // An IS_PENDING of 0 means the row was published after writing.
            assertEquals(0, video.getInt(1));
            assertTrue(new File(video.getString(2)).length() > 0);
        }
        // 720p is not watermarked.
        assertNull(WatermarkUpload.watermark);

        // The first button starts My videos. The share button starts a chooser whose wrapped
        // intent sits in EXTRA_INTENT.
        export.completeDialog.findViewById(R.id.export_complete_vidoes).performClick();
        assertEquals(VEMyVideosActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        export.completeDialog.findViewById(R.id.export_complete_share).performClick();
        Intent share = shadowOf(editor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/mp4", share.getType());
        // The stream is a content uri in the external_primary video collection, not a file path.
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith(MediaStore.Video.Media.getContentUri("external_primary").toString()));
        // Close takes effect after the idle: bottomSheet returns to null and the holder is GONE.
        export.completeDialog.findViewById(R.id.export_complete_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(editor.bottomSheet);
        assertEquals(View.GONE, editor.exportHolder.getVisibility());
    }

    @Test
    public void cancelStopsTheExportAndClosesTheScreen() throws InterruptedException {
        // A 60 s clip keeps the export running long enough to be cancelled partway through.
        openExport("60000");
        export.exportButton.performClick();
        // Cancelled once the audio is being encoded; YES runs on the main looper right after the
        // video has been started.
        sleepUntil(() -> export.exportAllowed);
        // Close first asks for confirmation; the positive button is the YES mentioned above.
        export.closeButton.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waiting for both conditions means the screen is gone and the exporter's loop has
        // stopped, so nothing is written after the checks.
        idleUntil(() -> editor.bottomSheet == null && !export.exportHelper.loopActive);

        assertNull(export.completeDialog);
        // A cancel leaves no working file, no completion dialog and no MediaStore row.
        assertFalse(export.outputFile.exists());
        try (Cursor video = exportedVideo()) {
            assertFalse(video.moveToFirst());
        }
    }

    /** While set, the device's AAC encoder holds the audio stream, as a slow one would. */
    private static volatile boolean audioHeld;

    @Test
    public void aCancelAfterTheVideoStreamEndedSavesNothing() throws InterruptedException {
        // Replaces the AAC encoder with one that uses 8192-byte buffers and copies input to
        // output. It spins on the volatile audioHeld first, so the test thread can stall the audio
        // stream at will.
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> {
            while (audioHeld) {
                Thread.yield();
            }
            out.put(in);
        }));
        openExport("60000");
        export.exportButton.performClick();
        // Kept in a local so every later check reads this run's exporter, even after the fragment
        // closes.
        VideoExporter helper = export.exportHelper;
        // Once the muxer has started, the hold below lands in the middle of the export.
        idleUntil(() -> helper.muxerStarted);
        // YES is queued while the audio is held; the video ends with every frame and its end is
        // posted behind YES. YES runs alone, then the audio stream ends and reports first.
        audioHeld = true;
        export.closeButton.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // sleepUntil, not idleUntil, so the main looper does not run yet and YES and the video's
        // end stay queued in that order.
        sleepUntil(() -> !helper.loopActive);
        // Runs queued main-thread tasks one at a time and stops as soon as a task has left close
        // disabled. Per the comment above, that task is YES, so the video's end is still waiting
        // behind it.
        while (export.closeButton.isEnabled()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Releasing the encoder lets the audio stream finish on its own thread before the queued
        // video end is handled.
        audioHeld = false;
        sleepUntil(() -> helper.firstStreamDone);
        // Exactly one stream has reported: the audio, while the video's end is still queued, which
        // is the order this test needs.
        assertFalse(helper.secondStreamDone);
        // Now the looper drains. Either outcome ends the wait, and the assertions require the
        // cancel to win with nothing saved.
        idleUntil(() -> editor.bottomSheet == null || export.completeDialog != null);

        assertNull(export.completeDialog);
        try (Cursor video = exportedVideo()) {
            assertFalse(video.moveToFirst());
        }
    }

    /** A file named VideoElements in DCIM takes the folder's place, so no export can be written there. */
    private static void blockTheVideosFolder() throws IOException {
        // mkdirs because the host's external storage may lack DCIM. createNewFile returns false if
        // the name already exists, so the assertion proves this call made the blocking file.
        File dcim = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        assertTrue(new File(dcim, "VideoElements").createNewFile());
    }

    @Test
    public void aFailedCopyIntoMediaStoreSavesNothing() throws Exception {
        openExport("2000");
        // Blocked after opening but before exporting, so encoding runs normally and only saving
        // meets the blocked folder.
        blockTheVideosFolder();
        export.exportButton.performClick();
        // Waiting for either end stops a failure from becoming a 10 s timeout; the assertions then
        // require failure with nothing saved.
        idleUntil(() -> editor.bottomSheet == null || export.completeDialog != null);

        assertNull(export.completeDialog);
        assertFalse(export.outputFile.exists());
        try (Cursor video = exportedVideo()) {
            assertFalse(video.moveToFirst());
        }
    }

    @Test
    public void aFailedCopyOnAndroid9SavesNothing() throws Exception {
        openExport("2000");
        blockTheVideosFolder();
        export.exportButton.performClick();
        // SDK_INT is changed only once the muxer has started, so setup and encoding run on the
        // configured SDK and only the save sees 28.
        idleUntil(() -> export.exportHelper.muxerStarted);
        // Android 9 and older copy the video into DCIM/VideoElements without MediaStore.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            idleUntil(() -> editor.bottomSheet == null || export.completeDialog != null);
        } finally {
            // SDK_INT is a static field seen by every later test in the process, so it is restored
            // even when the wait fails.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }

        assertNull(export.completeDialog);
        assertFalse(export.outputFile.exists());
    }

    /**
     * NATIVE graphics mode gives bitmaps real pixel storage and drawing, which the alpha count
     * below needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void freeExportAbove720pCarriesTheWatermark() throws InterruptedException {
        openExport("2000");
        pickQuality("1080p (FHD)");
        // Above 720p a free export shows the watermark row; tapping it starts the upgrade screen.
        assertEquals(View.VISIBLE, export.watermarkLayout.getVisibility());
        export.watermarkLayout.performClick();
        assertEquals(VEUpgradeActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        export.exportButton.performClick();
        idleUntil(() -> export.completeDialog != null);

        Bitmap watermark = WatermarkUpload.watermark;
        assertNotNull(watermark);
        int drawn = 0;
        for (int x = 0; x < watermark.getWidth(); x++) {
            for (int y = 0; y < watermark.getHeight(); y++) {
                // Counts pixels whose top byte, the alpha of the packed ARGB int, is nonzero. A
                // fully transparent bitmap gives 0 and fails the check.
                drawn += watermark.getPixel(x, y) >>> 24 != 0 ? 1 : 0;
            }
        }
        assertTrue(drawn > 0);
    }

    @Test
    public void refusedQualitiesKeepTheCurrentOne() throws InterruptedException {
        openExport("2000");
        // 2160p is for premium users: it opens the upgrade screen.
        pickQuality("2160p (4k)");
        // A refused pick starts the upgrade screen and leaves the label at 720p.
        assertEquals(VEUpgradeActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        assertEquals("720p (HD)", export.qualityValue.getText().toString());

        // A size no encoder of the device takes is refused.
        ShadowMediaCodecList.reset();
        pickQuality("1080p (FHD)");
        assertEquals("Not supported", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("720p (HD)", export.qualityValue.getText().toString());
        // The output height stays at 720 as well as the label.
        assertEquals(720, export.outputHeight);
    }
}
