/*
 * Drives the video editor activity under Robolectric the way a user would: it builds a project
 * from fake MediaStore videos, selects a clip, taps rows of the toolbar and panel lists, moves
 * seek bars with synthetic touches and presses undo or redo. Each test then checks the change in
 * up to three places: the Clip or text layer model, the render commands queued in the preview's
 * renderer, and the VENativeHelper.pieces entry keyed by timeline, piece and track ids. Every
 * click is followed by a bounded idle of the main looper, so posted UI work has run before
 * assertions. newProject sets the shared controller field, so every test must call it, directly or
 * through titles, before controller.get(); the @After hook then shuts down the editor's scheduler.
 */
package com.velnorel.videoelements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.editor.ColorValues;
import app.editor.EditorElement;
import app.editor.text.Clip;
import app.editor.text.TextTrack;
import app.editor2.Timeline;
import app.editor2.UriPathResolver;
import app.trackcontrol.WaveView;
import com.jaredrummler.android.colorpicker.ColorPickerView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Function;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** The editing panels, opened from the editor's toolbar and top strip on a clip the user selected. */
@RunWith(RobolectricTestRunner.class)
public class PanelsTest {
    /**
     * The value a picked field holds when nothing is picked: the filter and effect fields after
     * undo, and the transition names after "None" is tapped or an undo clears them.
     */
    private static final String NONE = "cec7ab1a-68dc-4d99-b990-8b8b85b34185";

    private ActivityController<VEEditorActivity> controller;

    /** A new project as VEProjectActivity starts it, from 4 s videos picked in the MediaStore. */
    private VEEditorActivity newProject(String... names) throws Exception {
        // Collects the content URIs as strings, in argument order, for the "pathList" extra; the
        // editor's main track then holds one item per name in that order.
        ArrayList<String> uris = new ArrayList<>();
        for (String name : names) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            // ShadowMediaMetadataRetriever keys its fake metadata by data source, so it is
            // registered under the resolved path rather than the content URI.
            String path = UriPathResolver.resolve(RuntimeEnvironment.getApplication(), uri);
            // 1280 by 720 at 4000 ms makes every clip a 4 s 16:9 video; the aspect test's 16/9
            // after undo is 1280 / 720.
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
            uris.add(uri.toString());
        }
        Timeline project = new Timeline();
        project.name = "Project 1";
        // mediaType 2 with a pathList is the shape of a new video project; the Timeline extra
        // carries only the project name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VEEditorActivity.class)
                .putExtra("mediaType", 2).putStringArrayListExtra("pathList", uris).putExtra("projectFile", project);
        controller = Robolectric.buildActivity(VEEditorActivity.class, intent).setup();
        VEEditorActivity editor = controller.get();
        // The media go in from a task the editor's own thread posts.
        for (int i = 0; i < 200 && editor.scheduler == null; i++) {
            // At most 200 sleeps of 10 ms, about 2 s of real time; idle() after each sleep runs
            // whatever the background task posted back to the main looper. If the scheduler is
            // still null, the loop just ends and the editor is returned as it is.
            Thread.sleep(10);
            idle();
        }
        return editor;
    }

    @After
    public void stopPlayheadTicker() {
        // Guarded because a test can fail before newProject assigns controller or before the
        // editor creates its scheduler; shutdownNow also drops tasks still queued so none run
        // after the test.
        if (controller != null && controller.get().scheduler != null) controller.get().scheduler.shutdownNow();
    }

    /** The clip under the playhead, selected with the upper selection button. */
    private static Clip select(VEEditorActivity editor) {
        // The click only posts its work, hence the idle before the selection is read back from
        // timelineManager.
        editor.findViewById(R.id.upper_editing_holder_selection_btn).performClick();
        idle();
        return editor.timelineManager.getSelectedClip();
    }

    /** Runs the main looper's due tasks; bounded, so tasks that post themselves for ever fail the test instead of hanging it. */
    private static void idle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs one task at a time, up to 10000, so a task that keeps reposting itself makes the
        // assertion fail rather than spin for ever.
        for (int i = 0; i < 10000 && !looper.isIdle(); i++) looper.runOneTask();
        assertTrue("the main looper never goes idle", looper.isIdle());
    }

    /** Taps the row of a list that shows label, scrolling the list to it first; what it sends waits in the preview's queue. */
    private static void tap(RecyclerView list, String label) {
        // Tries each adapter position in turn until a row's text matches, so the cost grows with
        // the row's position.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            // Without a measure and layout pass the scroll has no effect and
            // findViewHolderForAdapterPosition returns no bound holder; the list is given a fixed
            // 720 px width and at most 400 px height.
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 720, list.getMeasuredHeight());
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // The label must equal one TextView's whole text in the row; a partial match doesn't
            // count.
            if (holder != null && texts(holder.itemView).contains(label)) {
                holder.itemView.performClick();
                return;
            }
        }
        // Reached when no row shows the label, naming it in the failure.
        throw new AssertionError("no row " + label);
    }

    private static void tap(VEEditorActivity editor, int listId, String label) {
        tap((RecyclerView) editor.findViewById(listId), label);
    }

    /**
     * Depth-first: a view's own text comes before its children's, and an EditText counts too,
     * since it extends TextView.
     */
    private static ArrayList<String> texts(View view) {
        ArrayList<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    /** A finger put on the bar at fraction of its length and lifted there; what it sends waits in the preview's queue. */
    private static void touch(SeekBar bar, float fraction) {
        // Idles first so work posted by the previous tap has run before the bar's width and
        // padding are read.
        idle();
        // x is the left padding plus fraction of the track between the paddings: with a 720 px bar
        // and 20 px padding on each side, fraction 1 gives 20 + 680 = 700 and 0.5 gives 360; y is
        // the bar's vertical middle.
        press(bar, bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()), bar.getHeight() / 2f);
    }

    /** A finger put down on view at x, y and lifted there. */
    private static void press(View view, float x, float y) {
        // Down and up share one time and point, so the view sees a tap with no movement or hold.
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            view.dispatchTouchEvent(event);
            // Each event is recycled only after dispatch, returning it to MotionEvent's pool.
            event.recycle();
        }
    }

    private static void undo(VEEditorActivity editor) {
        // Undo, like every toolbar click here, posts work, so callers read the model only after
        // the idle.
        editor.findViewById(R.id.upper_editing_undo).performClick();
        idle();
    }

    /** The edit the preview hands the engine last, of the given render command type, for clip. */
    private static VideoRenderView.RenderCommand sent(VEEditorActivity editor, int type, Clip clip) {
        VideoRenderView.RenderCommand found = null;
        // Keeps the last match, so a later command of the same type for the clip replaces an
        // earlier one; the clip's trackIndex is what commands carry as clipId. With no match it
        // returns null, and callers reading its fields then throw NullPointerException.
        for (VideoRenderView.RenderCommand command : editor.previewView.renderer.commands)
            if (command.type == type && command.clipId == clip.trackIndex) found = command;
        return found;
    }

    private static VENativeHelper.PieceState piece(Clip clip) {
        // The key is a fresh List of timelineId, pieceId and trackIndex; List equality compares
        // elements, so it finds the entry stored under an equal list.
        return VENativeHelper.pieces.get(Arrays.asList(clip.timelineId, clip.pieceId, clip.trackIndex));
    }

    /**
     * Opens row of the top strip's tool on the selected clip and puts the strip's seek bar at its end: the clip's
     * value and the engine's (render command type, value id) get top, and undo brings back the default.
     */
    private void assertStripEditedAndUndone(String tool, String row, int type, int id, int top, int defaults,
            Function<Clip, Integer> value) throws Exception {
        VEEditorActivity editor = newProject(row + ".mp4");
        // Selected before any panel opens, since the tool rows act on the selected clip.
        Clip clip = select(editor);
        tap(editor, R.id.editing_recycler, tool);
        tap(editor, R.id.editing_top_container_recycler, row);
        touch((SeekBar) editor.findViewById(R.id.editing_top_container_seekbar), 1f);
        // Read from the Clip captured by select, which the edit changes in place.
        assertEquals(top, (int) value.apply(clip));
        VideoRenderView.RenderCommand command = sent(editor, type, clip);
        // floatArgA carries the value id and floatArgB the new value, both compared exactly with
        // delta 0.
        assertEquals(id, command.floatArgA, 0);
        assertEquals(top, command.floatArgB, 0);
        idle();
        undo(editor);
        // Looked up again by trackIndex, so the check reads whatever clip the timeline holds after
        // undo rather than the object captured before it.
        assertEquals(defaults, (int) value.apply(editor.timelineManager.findClipById(clip.trackIndex)));
    }

    @Test
    public void colourAdjustReachesClipAndEngineAndUndoes() throws Exception {
        // Brightness at the bar's far end is 60 in transitionOut, and undo brings back 0; the
        // engine gets type 8 with value id 162.
        assertStripEditedAndUndone("Color", "Brightness", 8, 162, 60, 0, clip -> clip.transitionOut.brightness);
    }

    @Test
    public void transformReachesClipAndEngineAndUndoes() throws Exception {
        // Scale at the bar's far end is 200 in transitionIn against a default of 100; the engine
        // gets type 2 with value id 152.
        assertStripEditedAndUndone("Transform", "Scale", 2, 152, 200, 100, clip -> clip.transitionIn.scale);
    }

    /**
     * Picks row of the list listId that tool opens for the selected clip: its id reaches the clip's field and
     * the engine (render command type), and undo takes it back.
     */
    private void assertPickedAndUndone(String tool, int listId, String row, String id, int type, Function<Clip, String> field)
            throws Exception {
        VEEditorActivity editor = newProject(row + ".mp4");
        Clip clip = select(editor);
        // Opening the tool first is needed so the picked list exists in the layout when tap looks
        // it up.
        tap(editor, R.id.editing_recycler, tool);
        tap(editor, listId, row);
        assertEquals(id, field.apply(clip));
        assertEquals(id, sent(editor, type, clip).stringArg);
        undo(editor);
        // Unlike the strip helper, this reuses the captured clip object after undo.
        assertEquals(NONE, field.apply(clip));
    }

    @Test
    public void filterReachesClipAndEngineAndUndoes() throws Exception {
        // Filters are listed in the top strip and land in labelBottom with render type 9.
        assertPickedAndUndone("Filter", R.id.editing_top_container_recycler, "Sepia", "51a1b3be-ba04-489e-ad45-f4f2e6f80979", 9,
                clip -> clip.labelBottom);
    }

    @Test
    public void effectReachesClipAndEngineAndUndoes() throws Exception {
        // Effects come from their own list, fx_picker_recycler, and land in labelTop with render
        // type 6.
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
        // Picking Fade alone already gives the piece a first duration of 1000000, before the bar
        // is moved.
        assertEquals(1000000, (int) piece(clip).animationDurations.get(0));
        touch(editor.bottomPicker.seekBar, 1f);
        // The bar's far end gives 3000000 both on the clip and in the piece, shown as "3.0 s", so
        // lengths are in microseconds and the bar tops out at 3 s.
        assertEquals(3000000, clip.transitionInLength);
        assertEquals(3000000, (int) piece(clip).animationDurations.get(0));
        assertEquals("3.0 s", editor.bottomPicker.seekValue.getText().toString());
        // "None" clears the name back to NONE and hides the duration bar with it.
        tap(editor, R.id.text_picker_recycler, "None");
        assertEquals(NONE, clip.transitionInName);
        assertEquals(View.GONE, editor.bottomPicker.seekBarHolder.getVisibility());
        // One undo brings back Fade, since the "None" pick was the last step.
        undo(editor);
        assertEquals("f618c9aa-cd04-4233-9cc9-755d20fc25a6", clip.transitionInName);
    }

    /** Seeks the timeline to clip's start (inSide) or end, draws it and taps the transition button there. */
    private static void tapTransitionButton(VEEditorActivity editor, Clip clip, boolean inSide) {
        // The seek target is inPoint for the clip's start or inPoint plus positionTime for its
        // end.
        editor.timelineCallbacks.onSeekRequested((int) (inSide ? clip.inPoint : clip.inPoint + clip.positionTime));
        WaveView wave = editor.timelineSurface;
        // The wave view is drawn once onto a throwaway bitmap of its own size before clip.bounds
        // is read.
        wave.draw(new Canvas(Bitmap.createBitmap(wave.getWidth(), wave.getHeight(), Bitmap.Config.ARGB_8888)));
        // The press lands 2 px inside the clip's left or right edge, at its vertical centre.
        press(wave, inSide ? clip.bounds.left + 2 : clip.bounds.right - 2, clip.bounds.centerY());
    }

    @Test
    public void transitionBetweenClipsReachesBothAndEngineAndUndoes() throws Exception {
        VEEditorActivity editor = newProject("left.mp4", "right.mp4");
        // The first piece of each main-track item: one item per video, in newProject's order.
        Clip left = editor.timelineManager.mainTrack.items.get(0).pieces.get(0);
        Clip right = editor.timelineManager.mainTrack.items.get(1).pieces.get(0);
        // Tapping the left clip's out side opens the transition picker for the join between the
        // two clips.
        tapTransitionButton(editor, left, false);
        tap(editor, R.id.transition_picker_recycler, "Fade");
        String fade = "fadadb4b-0332-4a29-a2c4-61c267870a6e";
        // One pick writes the same id to both sides of the join, and the command of type 4 is sent
        // for the left clip.
        assertEquals(fade, left.mediaPathOut);
        assertEquals(fade, right.mediaPathIn);
        assertEquals(fade, sent(editor, 4, left).stringArg);
        touch(editor.bottomPicker.seekBar, 1f);
        // At the bar's far end each clip side holds 3000000, while each piece holds 6000000, twice
        // that, as pinned here.
        assertEquals(3000000, left.transitionOutDuration);
        assertEquals(3000000, right.transitionInDuration);
        assertEquals(6000000, piece(left).transitionOutDuration);
        assertEquals(6000000, piece(right).transitionInDuration);
        // A single undo clears both sides of the join together.
        undo(editor);
        assertEquals(NONE, left.mediaPathOut);
        assertEquals(NONE, right.mediaPathIn);
    }

    private static PopupWindow popup() {
        // The most recent popup window shown in the app; callers rely on the one they just opened
        // being the latest.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Opens the text top bar's colour dialog of button and returns its view; the caller's edits commit on dismiss. */
    private static View colourDialog(VEEditorActivity editor, String button) {
        // The colour buttons sit in the text top bar, which titles opens.
        tap(editor, R.id.editing_top_container_recycler, button);
        return popup().getContentView();
    }

    private static int sentNumber(TextTrack.TextPiece text, EditorElement.ElementLayer layer, int code) {
        // Engine values are looked up per text layer by layer.id, then by numeric code.
        return piece(text).textLayers.get(layer.id).numbers.get(code);
    }

    /** A title added from the add popup of a new project, selected, with the text top bar open. */
    private TextTrack.TextPiece titles() throws Exception {
        VEEditorActivity editor = newProject("titled.mp4");
        // The add button opens the add popup, and its text item adds a title at the playhead.
        editor.findViewById(R.id.add_btn).performClick();
        popup().getContentView().findViewById(R.id.add_item_text).performClick();
        // The selection button then picks the new title, so the cast to TextPiece holds; otherwise
        // it throws ClassCastException.
        TextTrack.TextPiece text = (TextTrack.TextPiece) select(editor);
        tap(editor, R.id.editing_recycler, "Titles");
        return text;
    }

    @Test
    public void textStylesReachLayerAndEngineAndUndo() throws Exception {
        TextTrack.TextPiece text = titles();
        VEEditorActivity editor = controller.get();
        EditorElement.ElementLayer layer = text.layers.layers.get(0);
        ((ColorPickerView) colourDialog(editor, "Color").findViewById(R.id.text_edit_color_picker)).setColor(Color.RED, true);
        // Dismissing the popup is what commits the colour edit.
        popup().dismiss();
        View stroke = colourDialog(editor, "Stroke");
        // The switch turns the stroke on before its width bar is moved.
        stroke.findViewById(R.id.text_edit_color_switch).performClick();
        touch((SeekBar) stroke.findViewById(R.id.text_edit_color_seekbar1), 1f);
        popup().dismiss();
        View shadow = colourDialog(editor, "Shadow");
        shadow.findViewById(R.id.text_edit_color_switch).performClick();
        touch((SeekBar) shadow.findViewById(R.id.text_edit_color_seekbar3), 1f);
        popup().dismiss();
        tap(editor, R.id.editing_top_container_recycler, "Font size");
        // Half the bar gives a font size of 600.
        touch((SeekBar) editor.findViewById(R.id.editing_top_container_seekbar), 0.5f);
        // The layer keeps the colour as a hex string, while the engine gets it as the number
        // 0xFF0000.
        assertEquals("FF0000", layer.color);
        assertEquals(0xFF0000, sentNumber(text, layer, 122));
        assertEquals(100, layer.strokeWidth);
        // The stroke width is 100 on the layer but 70 in the engine, and both values are pinned.
        assertEquals(70, sentNumber(text, layer, 124));
        assertEquals(100, layer.shadowOffsetY);
        assertEquals(100, sentNumber(text, layer, 142));
        assertEquals(600, layer.fontSize);
        assertEquals(600, sentNumber(text, layer, 132));
        // The first undo takes back only the font size, from 600 to 40 on the layer and in the
        // engine.
        undo(editor);
        assertEquals(40, layer.fontSize);
        assertEquals(40, sentNumber(text, layer, 132));
        undo(editor);
        // After the second undo only the stroke is checked: width 0 on the layer and 30 in the
        // engine.
        assertEquals(0, layer.strokeWidth);
        assertEquals(30, sentNumber(text, layer, 124));
    }

    @Test
    public void aFontAndStyleFromTheFontPackReachLayerEngineAndTopBar() throws Exception {
        TextTrack.TextPiece text = titles();
        VEEditorActivity editor = controller.get();
        EditorElement.ElementLayer layer = text.layers.layers.get(0);
        String pack = "b9fbfca5-a526-4d76-82ee-cdcf121aa3dd";
        tap(editor, R.id.editing_top_container_recycler, "Font");
        // Fonts are picked by display name from a popup list, but the layer stores the pack id,
        // not the name.
        tap((RecyclerView) popup().getContentView().findViewById(R.id.string_picker_recycler), "DejaVu Sans");
        assertEquals(pack, layer.font);
        tap(editor, R.id.editing_top_container_recycler, "Style");
        tap((RecyclerView) popup().getContentView().findViewById(R.id.string_picker_recycler), "Bold");
        assertEquals("Bold", layer.textStyle);
        // The engine gets the font id under code 131 and the style name under 133.
        assertEquals(pack, piece(text).textLayers.get(layer.id).strings.get(131));
        assertEquals("Bold", piece(text).textLayers.get(layer.id).strings.get(133));
        // Idles so the top bar rebinds its rows before the chosen font's name is looked for in it.
        idle();
        assertTrue(texts(editor.findViewById(R.id.editing_top_container_recycler)).contains("DejaVu Sans"));
    }

    @Test
    public void aspectRatioReshapesPreviewAndUndoesAndRotationFlipsOrientation() throws Exception {
        VEEditorActivity editor = newProject("aspect.mp4");
        editor.findViewById(R.id.upper_editing_aspect).performClick();
        // Aspect ratios are picked from a popup list opened by the top-bar button.
        tap((RecyclerView) popup().getContentView().findViewById(R.id.aspect_ratio_recycler), "1:1");
        idle();
        assertEquals(1f, editor.aspectRatio, 0);
        ViewGroup.LayoutParams size = editor.previewView.getLayoutParams();
        // A 1:1 ratio makes the preview's layout width equal its height.
        assertEquals(size.width, size.height);
        undo(editor);
        assertEquals(16 / 9f, editor.aspectRatio, 0);
        editor.findViewById(R.id.upper_editing_rotation).performClick();
        // Robolectric only records the requested orientation, so the test changes the qualifiers
        // and sends the configuration change itself.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, editor.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        idle();
        // In landscape the landscape resizer shows.
        assertEquals(View.VISIBLE, editor.editingResizerLand.getVisibility());
        editor.findViewById(R.id.upper_editing_rotation).performClick();
        // A second tap on the rotation button asks for portrait again.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, editor.getRequestedOrientation());
    }

    @Test
    public void colourDefaultsIsOneUndoStepAndUndoClosesTheStrip() throws Exception {
        VEEditorActivity editor = newProject("defaults.mp4");
        Clip clip = select(editor);
        tap(editor, R.id.editing_recycler, "Color");
        for (String row : new String[] {"Contrast", "Hue"}) {
            tap(editor, R.id.editing_top_container_recycler, row);
            // The bar's start gives contrast 30 and hue -180, the values that undo later restores.
            touch((SeekBar) editor.findViewById(R.id.editing_top_container_seekbar), 0f);
        }
        // "Defaults" resets contrast to 100 and hue to 0 in one step.
        tap(editor, R.id.editing_top_container_recycler, "Defaults");
        assertEquals(100, clip.transitionOut.contrast);
        assertEquals(0, clip.transitionOut.hue);
        undo(editor);
        ColorValues undone = editor.timelineManager.findClipById(clip.trackIndex).transitionOut;
        // A single undo brings back both values, so the reset counts as one undo step.
        assertEquals(30, undone.contrast);
        assertEquals(-180, undone.hue);
        // Undo leaves no clip selected, so no panel stays open to edit it.
        assertEquals(View.GONE, editor.findViewById(R.id.editing_top_container).getVisibility());
        editor.findViewById(R.id.upper_editing_redo).performClick();
        idle();
        // Redo applies the reset again.
        assertEquals(100, editor.timelineManager.findClipById(clip.trackIndex).transitionOut.contrast);
    }

    @Test
    public void transitionOnTheInSideLinksThePreviousClipAndNoneUnlinksBoth() throws Exception {
        VEEditorActivity editor = newProject("previous.mp4", "next.mp4");
        Clip left = editor.timelineManager.mainTrack.items.get(0).pieces.get(0);
        Clip right = editor.timelineManager.mainTrack.items.get(1).pieces.get(0);
        // Tapping the right clip's in side edits the same join from the other clip.
        tapTransitionButton(editor, right, true);
        tap(editor, R.id.transition_picker_recycler, "Zoom");
        assertEquals("b4fc743c-1c45-42a3-b055-fa01f73fd70e", right.mediaPathIn);
        // The picked id is mirrored onto the previous clip's out side.
        assertEquals(right.mediaPathIn, left.mediaPathOut);
        assertEquals(View.VISIBLE, editor.bottomPicker.seekBarHolder.getVisibility());
        tap(editor, R.id.transition_picker_recycler, "None");
        assertEquals(NONE, right.mediaPathIn);
        assertEquals(NONE, left.mediaPathOut);
        // "None" clears both sides and hides the duration bar.
        assertEquals(View.GONE, editor.bottomPicker.seekBarHolder.getVisibility());
    }

    @Test
    public void textClipTransformHasNoCropAndItsEditTrimsTheTextAndUndoes() throws Exception {
        TextTrack.TextPiece text = titles();
        VEEditorActivity editor = controller.get();
        EditorElement.ElementLayer layer = text.layers.layers.get(0);
        tap(editor, R.id.editing_recycler, "Transform");
        // A text clip's Transform strip has 6 rows.
        assertEquals(6, ((RecyclerView) editor.findViewById(R.id.editing_top_container_recycler)).getAdapter().getItemCount());
        tap(editor, R.id.editing_recycler, "Titles");
        tap(editor, R.id.editing_top_container_recycler, "Edit");
        // "Edit" opens an AlertDialog with a text box rather than a popup.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_box_text)).setText(" Hello ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Spaces around the input are trimmed before the text reaches the layer and the engine's
        // string 130.
        assertEquals("Hello", layer.text);
        assertEquals("Hello", piece(text).textLayers.get(layer.id).strings.get(130));
        undo(editor);
        // Undo restores "Text", the new title's starting text.
        assertEquals("Text", layer.text);
        assertEquals("Text", piece(text).textLayers.get(layer.id).strings.get(130));
    }
}
