/*
 * Base for the app's Robolectric tests. Before each test it copies four example files into a fresh
 * temporary media folder and installs MediaStoreStub over that folder. It then offers helpers that
 * drive screens and let the main looper run after each action. Most helpers idle the looper so
 * that posted work, layouts and dialogs are in place before the next assertion reads them. Screens
 * are started from the intents the app itself sent, through follow, so the extras pass along as
 * they would on a device.
 */
package com.veltetor.josephvideoplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltetor.josephvideoplayer.activities.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import host.MediaStoreStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Copies the example media into a fresh folder that the media store stand-in serves, and opens
 * screens the way the app opens them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MediaTestBase {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    protected File media;

    @Before
    public void installMedia() throws Exception {
        // A new folder for each test, so renames and deletes in one test do not carry over to the
        // next.
        media = temp.newFolder("media");
        for (String name : new String[]{"Movies/beach.mp4", "Movies/city.mp4", "Music/song.mp3", "Music/tone.wav"}) {
            copy(name, name);
        }
        MediaStoreStub.install(media);
    }

    /** Copies an example media file into the served folder. */
    protected void copy(String example, String name) throws Exception {
        File to = file(name);
        // Creates missing folders such as Other first; Files.copy throws if the target already
        // exists.
        to.getParentFile().mkdirs();
        Files.copy(new File("src/test/resources/media", example).toPath(), to.toPath());
    }

    protected File file(String name) {
        return new File(media, name);
    }

    protected String path(String name) {
        return file(name).getAbsolutePath();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitFor(long millis) {
        // Advances the looper clock, running tasks posted with a delay up to that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs the activity up to resumed and visible; idle then runs whatever those steps
        // posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    protected static void tab(MainActivity main, int id) {
        main.findViewById(id).performClick();
        idle();
    }

    protected static void menu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    protected static void action(MainActivity main, int id) {
        main.actionCallback.onActionItemClicked(main.actionMode, main.actionMode.getMenu().findItem(id));
        idle();
    }

    /** Opens the screen that the given one started last, as Android would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Takes the next started intent off the queue, so each started screen can be followed only
        // once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    protected static View row(RecyclerView list, int position) {
        // Lets pending adapter updates and layout run. The holder is null for rows that are not
        // laid out, so far rows must be scrolled into view first.
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static View listRow(ListView list, int position) {
        idle();
        // getChildAt counts only the visible rows, so the index is shifted by the first visible
        // position.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    protected static void longPress(ListView list, int position) {
        // Calls the listener directly, passing the position also as the id.
        list.getOnItemLongClickListener().onItemLongClick(list, listRow(list, position), position, position);
        idle();
    }

    protected static void tap(ListView list, int position) {
        list.performItemClick(listRow(list, position), position, position);
        idle();
    }

    /** Every text the view and its children show, one per line. */
    protected static String texts(View view) {
        // A hidden view such as a GONE seek bar adds nothing. A visible TextView adds its text and
        // a newline, and a group adds its children depth first.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    /** Picks a row of the file options popup: 0 properties, 1 rename, 2 delete. */
    protected static void pickOption(int option) {
        idle();
        // Index of the row within the latest popup.
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(option);
        idle();
    }

    protected static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Types the name into the shown rename dialog and presses its rename button. */
    protected static EditText typeName(String name) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's custom view is the name field.
        EditText input = (EditText) shadowOf(dialog).getView();
        input.setText(name);
        confirm();
        // Returned so callers can read the error the dialog set on a rejected name.
        return input;
    }

    /**
     * Runs the rename dialog's checks on a file with the given name, then renames it. openRename
     * opens the dialog for that file.
     */
    protected void checkRename(Runnable openRename, String folder, String name, String taken, String newName) {
        // Takes the extension from the last dot, so tone.wav gives .wav.
        String extension = name.substring(name.lastIndexOf('.'));
        openRename.run();
        // An empty name and a taken name each set an error and keep the dialog open.
        assertEquals("Invalid input", typeName("").getError());
        assertEquals("File name already exists", typeName(taken).getError());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Typing the current base name closes the dialog and leaves the file in place.
        typeName(name.replace(extension, ""));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(file(folder + name).exists());

        openRename.run();
        // newName is typed without an extension, and the file keeps its old one.
        typeName(newName);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(file(folder + name).exists());
        assertTrue(file(folder + newName + extension).exists());
    }
}
