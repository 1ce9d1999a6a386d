/*
 * Drives the projects screen under Robolectric against real files in the app's files directory.
 * save writes projects as compressed Gson JSON with chosen modification times, start builds the
 * activity, and tests click rows, menus and dialogs, then read the files back with load and the
 * list with titles. The list is ordered newest first by modification time. Activities the screen
 * starts are only recorded by ShadowActivity, and their results are fed back with receiveResult.
 * Every click is followed by an idle of the main looper, so posted dialog and list updates have
 * run before assertions.
 */
package com.velnorel.videoelements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.editor2.Timeline;
import com.google.gson.Gson;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import util.EditorUtils;

/** The projects screen: the saved projects listed, opened, renamed and deleted; a new project; settings. */
@RunWith(RobolectricTestRunner.class)
public class ProjectsTest {

    @Test
    public void savedProjectsAreListedAndOneOpensInTheEditor() throws Exception {
        // The modification times only order the files: 2000 is newer than 1000.
        save("Trip", null, 1000);
        save("Party", null, 2000);
        // A file that can't be read back is left out.
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "projects/Broken.ve").toPath(), new byte[] {1, 2, 3});
        VEProjectActivity activity = start();
        // Newest first: Party at 2000 before Trip at 1000, and Broken.ve is not listed.
        assertEquals(Arrays.asList("Party", "Trip"), titles(activity));

        // Row 1 is Trip; opening it shows the loading dialog and starts the editor for a result
        // with request code 40000, mediaType 0 and the whole Timeline as projectFile.
        row(activity, 1).performClick();
        assertTrue(activity.loadingHolder.dialog.isShowing());
        ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(VEEditorActivity.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(40000, editor.requestCode);
        assertEquals(0, editor.intent.getIntExtra("mediaType", -1));
        assertEquals("Trip", ((Timeline) editor.intent.getSerializableExtra("projectFile")).name);

        // The editor saves on its way back; the loading dialog goes and the list shows what it saved.
        android.app.Dialog loading = activity.loadingHolder.dialog;
        // Beach is saved before the result arrives and with the newest time, so heading the list
        // shows the list is read from disk again.
        save("Beach", null, 3000);
        shadowOf(activity).receiveResult(editor.intent, Activity.RESULT_OK, new Intent());
        idle();
        assertFalse(loading.isShowing());
        assertEquals(Arrays.asList("Beach", "Party", "Trip"), titles(activity));
    }

    @Test
    public void aRenameToATakenNameAddsNewAndAFailedRenameKeepsTheProject() throws Exception {
        save("Trip", null, 1000);
        save("Party", null, 2000);
        VEProjectActivity activity = start();

        // Renaming Trip to the taken name Party removes Trip.ve, leaves Party.ve as it was and
        // saves the renamed project as "Party(new)".
        rename(activity, row(activity, 1).findViewById(R.id.project_item_menu), "Party");
        assertFalse(new File(activity.projectDir, "Trip.ve").exists());
        assertEquals("Party", load(new File(activity.projectDir, "Party.ve")).name);
        assertEquals("Party(new)", load(new File(activity.projectDir, "Party(new).ve")).name);
        assertEquals(Arrays.asList("Party", "Party(new)"), titles(activity));

        // A long click on the row opens the same menu, hence the null anchor passed to rename.
        row(activity, 1).performLongClick();
        // "a/b" holds a path separator; the rename fails and Party(new).ve stays.
        rename(activity, null, "a/b");
        assertTrue(new File(activity.projectDir, "Party(new).ve").exists());
        assertEquals(Arrays.asList("Party", "Party(new)"), titles(activity));
    }

    @Test
    public void aRenameWhoseSuffixedNameIsTakenTooKeepsThatProject() throws Exception {
        save("Trip", null, 1000);
        save("Party", null, 2000);
        // With Party(new) taken as well, a second "(new)" is added.
        save("Party(new)", "party.dat", 3000);
        VEProjectActivity activity = start();

        // Row 2 is Trip, the oldest of the three; the earlier Party(new) keeps its thumbnail
        // party.dat.
        rename(activity, row(activity, 2).findViewById(R.id.project_item_menu), "Party");
        assertEquals("party.dat", load(new File(activity.projectDir, "Party(new).ve")).thumbnailPath);
        assertEquals("Party(new)(new)", load(new File(activity.projectDir, "Party(new)(new).ve")).name);
    }

    @Test
    public void aDeletedProjectTakesItsFileAndThumbnail() throws Exception {
        // A real empty file, so the test can check that deleting the project removes it.
        File thumbnail = new File(RuntimeEnvironment.getApplication().getFilesDir(), ".thumbnail/trip.dat");
        thumbnail.getParentFile().mkdirs();
        thumbnail.createNewFile();
        save("Trip", thumbnail.getAbsolutePath(), 1000);
        VEProjectActivity activity = start();

        row(activity, 0).findViewById(R.id.project_item_menu).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.project_menu_delete).performClick();
        idle();
        // Choosing delete also dismisses the menu popup.
        assertFalse(popup.isShowing());
        assertFalse(new File(activity.projectDir, "Trip.ve").exists());
        assertFalse(thumbnail.exists());
        // No rows are left on the screen.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.project_activity_recycler)).getChildCount());
    }

    @Test
    public void aNewProjectOpensTheEditorOnThePickedMediaUnderAFreeName() throws Exception {
        // "Project 1" is taken, so the new project is named "Project 2".
        save("Project 1", null, 1000);
        VEProjectActivity activity = start();

        ArrayList<String> videos = new ArrayList<>(Arrays.asList("content://media/external/video/media/1",
                "content://media/external/video/media/2"));
        Intent editor = pick(activity, R.id.media_browser_video, 2, new Intent().putStringArrayListExtra("mediaResult", videos));
        assertEquals(2, editor.getIntExtra("mediaType", -1));
        assertEquals(videos, editor.getStringArrayListExtra("pathList"));
        assertEquals("Project 2", ((Timeline) editor.getSerializableExtra("projectFile")).name);

        String song = "content://media/external/audio/media/7";
        // The audio option returns one URI string, which reaches the editor as a one-element
        // pathList.
        editor = pick(activity, R.id.media_browser_audio, 4, new Intent().putExtra("mediaResult", song));
        assertEquals(4, editor.getIntExtra("mediaType", -1));
        assertEquals(Arrays.asList(song), editor.getStringArrayListExtra("pathList"));
    }

    @Test
    public void aDocumentPickedThroughFilesStartsANewProjectOfItsType() {
        VEProjectActivity activity = start();
        String video = "content://com.android.providers.media.documents/document/video%3A12";
        // The files option returns a document URI as the intent's data; a video document gives
        // mediaType 2.
        Intent editor = pick(activity, R.id.media_browser_browser, 0, new Intent().setData(Uri.parse(video)));
        assertEquals(2, editor.getIntExtra("mediaType", -1));
        assertEquals(Arrays.asList(video), editor.getStringArrayListExtra("pathList"));
    }

    @Test
    public void settingsOpenWithTheFreeState() {
        VEProjectActivity activity = start();
        activity.findViewById(R.id.project_activity_settings).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(VESettingActivity.class.getName(), settings.getComponent().getClassName());
        // The extra's default is true, so false shows that the screen set it to false.
        assertFalse(settings.getBooleanExtra("is_premium_user", true));
    }

    /**
     * Picks media for a new project: the chooser's option starts the media import of mediaType
     * (0: the document picker) for a result, which comes back as result; gives the editor intent
     * that follows.
     */
    private static Intent pick(VEProjectActivity activity, int option, int mediaType, Intent result) {
        activity.findViewById(R.id.project_activity_new).performClick();
        idle();
        // The new-project button opens a chooser dialog; picking an option must close it.
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        chooser.findViewById(option).performClick();
        idle();
        assertFalse(chooser.isShowing());
        Intent mediaImport = shadowOf(activity).getNextStartedActivity();
        // mediaType 0 means the system document picker, checked by action only; other types open
        // the media import activity with that mediaType.
        if (mediaType == 0) {
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, mediaImport.getAction());
        } else {
            assertEquals(VEMediaImportActivity.class.getName(), mediaImport.getComponent().getClassName());
            assertEquals(mediaType, mediaImport.getIntExtra("mediaType", -1));
        }

        // The result is fed back as if the import finished, which should start the editor for
        // result with request code 40000.
        shadowOf(activity).receiveResult(mediaImport, Activity.RESULT_OK, result);
        idle();
        ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(VEEditorActivity.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(40000, editor.requestCode);
        return editor.intent;
    }

    /** Opens the project menu from anchor (null: already open), then renames the project to name. */
    private static void rename(VEProjectActivity activity, View anchor, String name) {
        if (anchor != null) {
            anchor.performClick();
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.project_menu_rename).performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Saves a project the way the editor does: its Timeline as Gson JSON, UTF-8, EditorUtils.compress. */
    private static void save(String name, String thumbnailPath, long modified) throws Exception {
        Timeline project = new Timeline();
        project.name = name;
        project.thumbnailPath = thumbnailPath;
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "projects");
        dir.mkdirs();
        File file = new File(dir, name + ".ve");
        // The stream is closed before the modification time is set, so the chosen time is what
        // stays on the file.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(EditorUtils.compress(new Gson().toJson(project, Timeline.class).getBytes(StandardCharsets.UTF_8)));
        }
        file.setLastModified(modified);
    }

    private static Timeline load(File file) throws Exception {
        // The reverse of save: decompress, read the bytes as UTF-8, then parse with Gson.
        String json = new String(EditorUtils.decompress(Files.readAllBytes(file.toPath())), StandardCharsets.UTF_8);
        return new Gson().fromJson(json, Timeline.class);
    }

    private static VEProjectActivity start() {
        // setup runs the activity through create, start and resume; the idle lets the posted list
        // load finish.
        VEProjectActivity activity = Robolectric.buildActivity(VEProjectActivity.class).setup().get();
        idle();
        return activity;
    }

    private static View row(VEProjectActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.project_activity_recycler);
        // Only works for positions that are laid out; otherwise the holder is null and this throws
        // NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static ArrayList<String> titles(VEProjectActivity activity) {
        RecyclerView list = activity.findViewById(R.id.project_activity_recycler);
        ArrayList<String> titles = new ArrayList<>();
        // Reads the children in screen order, so only rows that are laid out are counted.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.project_item_title)).getText().toString());
        }
        return titles;
    }

    private static void idle() {
        // Unlike the editor tests' idle, this runs every due task with no cap.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
