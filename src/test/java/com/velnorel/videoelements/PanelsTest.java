package com.velnorel.videoelements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.editor.text.Clip;
import app.editor2.Timeline;
import app.editor2.UriPathResolver;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Function;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** The editing panels, opened from the editor's toolbar and top strip on a clip the user selected. */
@RunWith(RobolectricTestRunner.class)
public class PanelsTest {
    private static final String NONE = "cec7ab1a-68dc-4d99-b990-8b8b85b34185";

    /** A new project as VEProjectActivity starts it, from 4 s videos picked in the MediaStore. */
    private static VEEditorActivity newProject(String... names) throws Exception {
        ArrayList<String> uris = new ArrayList<>();
        for (String name : names) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            String path = UriPathResolver.resolve(RuntimeEnvironment.getApplication(), uri);
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
            uris.add(uri.toString());
        }
        Timeline project = new Timeline();
        project.name = "Project 1";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VEEditorActivity.class)
                .putExtra("mediaType", 2).putStringArrayListExtra("pathList", uris).putExtra("projectFile", project);
        VEEditorActivity editor = Robolectric.buildActivity(VEEditorActivity.class, intent).setup().get();
        // The media go in from a task the editor's own thread posts.
        for (int i = 0; i < 200 && editor.scheduler == null; i++) {
            Thread.sleep(10);
            idle();
        }
        return editor;
    }

    /** The clip under the playhead, selected with the upper selection button. */
    private static Clip select(VEEditorActivity editor) {
        editor.findViewById(R.id.upper_editing_holder_selection_btn).performClick();
        idle();
        return editor.timelineManager.getSelectedClip();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of a list that shows label, scrolling the list to it first; what it sends waits in the preview's queue. */
    private static void tap(RecyclerView list, String label) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 720, list.getMeasuredHeight());
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && texts(holder.itemView).contains(label)) {
                holder.itemView.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    private static void tap(VEEditorActivity editor, int listId, String label) {
        tap((RecyclerView) editor.findViewById(listId), label);
    }

    private static ArrayList<String> texts(View view) {
        ArrayList<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    /** A finger put on the bar at fraction of its length and lifted there; what it sends waits in the preview's queue. */
    private static void touch(SeekBar bar, float fraction) {
        idle();
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, bar.getHeight() / 2f, 0);
            bar.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private static void undo(VEEditorActivity editor) {
        editor.findViewById(R.id.upper_editing_undo).performClick();
        idle();
    }

    /** The edit the preview hands the engine last, of the given render command type, for clip. */
    private static VideoRenderView.RenderCommand sent(VEEditorActivity editor, int type, Clip clip) {
        VideoRenderView.RenderCommand found = null;
        for (VideoRenderView.RenderCommand command : editor.previewView.renderer.commands)
            if (command.type == type && command.clipId == clip.trackIndex) found = command;
        return found;
    }

    private static VENativeHelper.PieceState piece(Clip clip) {
        return VENativeHelper.pieces.get(Arrays.asList(clip.timelineId, clip.pieceId, clip.trackIndex));
    }

    /**
     * Opens row of the top strip's tool on the selected clip and puts the strip's seek bar at its end: the clip's
     * value and the engine's (render command type, value id) get top, and undo brings back the default.
     */
    private static void assertStripEditedAndUndone(String tool, String row, int type, int id, int top, int defaults,
            Function<Clip, Integer> value) throws Exception {
        VEEditorActivity editor = newProject(row + ".mp4");
        Clip clip = select(editor);
        tap(editor, R.id.editing_recycler, tool);
        tap(editor, R.id.editing_top_container_recycler, row);
        touch((SeekBar) editor.findViewById(R.id.editing_top_container_seekbar), 1f);
        assertEquals(top, (int) value.apply(clip));
        VideoRenderView.RenderCommand command = sent(editor, type, clip);
        assertEquals(id, command.floatArgA, 0);
        assertEquals(top, command.floatArgB, 0);
        idle();
        undo(editor);
        assertEquals(defaults, (int) value.apply(editor.timelineManager.findClipById(clip.trackIndex)));
    }

    @Test
    public void colourAdjustReachesClipAndEngineAndUndoes() throws Exception {
        assertStripEditedAndUndone("Color", "Brightness", 8, 162, 60, 0, clip -> clip.transitionOut.brightness);
    }

    @Test
    public void transformReachesClipAndEngineAndUndoes() throws Exception {
        assertStripEditedAndUndone("Transform", "Scale", 2, 152, 200, 100, clip -> clip.transitionIn.scale);
    }

    /**
     * Picks row of the list listId that tool opens for the selected clip: its id reaches the clip's field and
     * the engine (render command type), and undo takes it back.
     */
    private static void assertPickedAndUndone(String tool, int listId, String row, String id, int type, Function<Clip, String> field)
            throws Exception {
        VEEditorActivity editor = newProject(row + ".mp4");
        Clip clip = select(editor);
        tap(editor, R.id.editing_recycler, tool);
        tap(editor, listId, row);
        assertEquals(id, field.apply(clip));
        assertEquals(id, sent(editor, type, clip).stringArg);
        undo(editor);
        assertEquals(NONE, field.apply(clip));
    }

    @Test
    public void filterReachesClipAndEngineAndUndoes() throws Exception {
        assertPickedAndUndone("Filter", R.id.editing_top_container_recycler, "Sepia", "51a1b3be-ba04-489e-ad45-f4f2e6f80979", 9,
                clip -> clip.labelBottom);
    }

    @Test
    public void effectReachesClipAndEngineAndUndoes() throws Exception {
        assertPickedAndUndone("Effects", R.id.fx_picker_recycler, "Shaking", "b69da8c9-869a-4036-b8f0-98216cd5e788", 6,
                clip -> clip.labelTop);
    }

    @Test
    public void animationInWithDurationReachesClipAndEngineAndUndoes() throws Exception {
        VEEditorActivity editor = newProject("animation.mp4");
        Clip clip = select(editor);
        tap(editor, R.id.editing_recycler, "Animation");
        tap(editor, R.id.editing_top_container_recycler, "In animations");
        tap(editor, R.id.text_picker_recycler, "Fade");
        assertEquals("f618c9aa-cd04-4233-9cc9-755d20fc25a6", clip.transitionInName);
        assertEquals(1000000, (int) piece(clip).animationDurations.get(0));
        touch(editor.bottomPicker.seekBar, 1f);
        assertEquals(3000000, clip.transitionInLength);
        assertEquals(3000000, (int) piece(clip).animationDurations.get(0));
        assertEquals("3.0 s", editor.bottomPicker.seekValue.getText().toString());
        undo(editor);
        assertEquals(NONE, clip.transitionInName);
    }
}
