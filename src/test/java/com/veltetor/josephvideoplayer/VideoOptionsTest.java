/*
 * Opens the Properties, Rename and Delete options of a video from three screens (the main list, a
 * folder's video list and the all-videos list) and checks what each one shows or changes on disk.
 * Every test starts from the main screen opened in openMain, and the helpers here reach the other
 * screens from it. folderVideos taps the first folder and returns the VideoListActivity it starts;
 * allVideoList goes through the menu to AllVideoListActivity. Options are picked by index: 0 is
 * Properties, 1 is Rename and 2 is Delete. The properties test also follows AdManager's shared
 * interstitial, which the OK button shows and then replaces.
 */
package com.veltetor.josephvideoplayer;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltetor.josephvideoplayer.activities.AllVideoListActivity;
import com.veltetor.josephvideoplayer.activities.FolderListActivity;
import com.veltetor.josephvideoplayer.activities.MainActivity;
import com.veltetor.josephvideoplayer.activities.VideoListActivity;
import com.veltetor.josephvideoplayer.activities.VideoViewActivity;
import com.veltetor.josephvideoplayer.utils.AdManager;
import com.veltetor.josephvideoplayer.utils.DatabaseHelper;
import com.facebook.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Properties, rename and delete of a video in AllVideosFragment, VideoListActivity and AllVideoListActivity. */
public class VideoOptionsTest extends MediaTestBase {

    /**
     * The main screen opened before each test; helpers and tests navigate from it.
     */
    MainActivity main;
    /**
     * The main screen's video list, whose rows carry the options button.
     */
    RecyclerView mainList;

    @Before
    public void openMain() {
        // Clears the interstitial held by AdManager so that no ad loaded in an earlier test
        // carries over into this one.
        AdManager.interstitialAd = null;
        main = start(MainActivity.class, null);
        mainList = main.findViewById(R.id.PhoneVideoList);
    }

    VideoListActivity folderVideos() {
        tab(main, R.id.tab_folders);
        row((RecyclerView) main.findViewById(R.id.folderListView), 0).performClick();
        // Waits 1.5 s after tapping the folder before looking for the activity it started.
        waitFor(1500);
        return follow(main, VideoListActivity.class);
    }

    ListView allVideoList() {
        menu(main, R.id.action_all_videos);
        return follow(main, AllVideoListActivity.class).findViewById(R.id.PhoneVideoList);
    }

    static void options(RecyclerView list, int position) {
        // Each row has its own options button, so the tap opens the options menu for that row's
        // video.
        row(list, position).findViewById(R.id.video_options).performClick();
        idle();
    }

    static String properties(Dialog dialog) {
        StringBuilder texts = new StringBuilder();
        // Joins name, location, size, duration and resolution with '|' after each, so one string
        // comparison checks the whole dialog.
        for (int id : new int[]{R.id.file_name, R.id.file_location, R.id.file_size, R.id.file_duration, R.id.file_resolution}) {
            texts.append(((TextView) dialog.findViewById(id)).getText()).append('|');
        }
        return texts.toString();
    }

    String played(int position) {
        // Playing a row starts VideoViewActivity; returning its title shows which video the row
        // opened.
        row(mainList, position).performClick();
        return ((TextView) follow(main, VideoViewActivity.class).findViewById(R.id.video_title)).getText().toString();
    }

    @Test
    public void propertiesShowTheFileAndOkShowsTheInterstitialAfterTheAdDelay() {
        options(mainList, 0);
        // Index 0 is Properties; the dialog it opens is the latest one.
        pickOption(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Size reads "308 B", duration "01:05" and resolution width x height from the file's
        // metadata.
        assertEquals("beach.mp4|" + path("Movies/beach.mp4") + "|308 B|01:05|640 x 360|", properties(dialog));
        InterstitialAd first = AdManager.interstitialAd;
        // OK shows a progress dialog with "Show Ads..." before the interstitial.
        dialog.findViewById(R.id.ok_button).performClick();
        assertEquals("Show Ads...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // After 1.5 s the progress dialog is gone and the ad has been shown.
        waitFor(1500);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Showing the ad clears its loaded flag in the ad stub, so the first ad counts as used up.
        assertFalse(first.isAdLoaded());
        InterstitialAd loaded = AdManager.interstitialAd;
        // AdManager now holds a different, already loaded interstitial, ready for the next OK.
        assertTrue(loaded.isAdLoaded());

        RecyclerView folderList = folderVideos().findViewById(R.id.PhoneVideoList);
        options(folderList, 1);
        pickOption(0);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("city.mp4|" + path("Movies/city.mp4") + "|308 B|00:12|1280 x 720|", properties(dialog));
        dialog.findViewById(R.id.ok_button).performClick();
        waitFor(1500);
        assertFalse(loaded.isAdLoaded());
        // The second OK uses up that ad too and loads yet another one in its place.
        assertTrue(AdManager.interstitialAd != loaded && AdManager.interstitialAd.isAdLoaded());

        // The all-videos list opens the same options with a long press instead of a button.
        longPress(allVideoList(), 1);
        pickOption(0);
        assertEquals("city.mp4|" + path("Movies/city.mp4") + "|308 B|00:12|1280 x 720|", properties(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void renameChecksTheNameAndKeepsTheExtension() {
        // Each screen renames its first video and checks the result; the chain beach to sea, city
        // to town, sea to lake means each rename starts from the files the previous one left.
        checkRename(() -> {
            options(mainList, 0);
            pickOption(1);
        }, "Movies/", "beach.mp4", "city", "sea");
        assertTrue(texts(row(mainList, 0)).contains("sea.mp4"));

        // After beach.mp4 became sea.mp4, row 0 of the folder is city.mp4.
        RecyclerView folderList = folderVideos().findViewById(R.id.PhoneVideoList);
        checkRename(() -> {
            options(folderList, 0);
            pickOption(1);
        }, "Movies/", "city.mp4", "sea", "town");
        assertTrue(texts(row(folderList, 0)).contains("town.mp4"));

        ListView allVideos = allVideoList();
        checkRename(() -> {
            longPress(allVideos, 0);
            pickOption(1);
        }, "Movies/", "sea.mp4", "town", "lake");
        assertTrue(texts(listRow(allVideos, 0)).contains("lake.mp4"));
    }

    @Test
    public void propertiesOfAFileThatCannotBeReadShowWithoutAResolution() {
        for (String name : new String[]{"Movies/beach.mp4", "Movies/city.mp4", "Music/tone.wav"}) {
            // Every file makes the metadata retriever throw, so the dialogs cannot read a width or
            // height.
            ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(path(name)), new IllegalArgumentException());
        }
        options(mainList, 0);
        pickOption(0);
        // Name, location, size and duration still appear and only the resolution shows "null x
        // null", so those other values come from somewhere other than the retriever.
        assertEquals("beach.mp4|" + path("Movies/beach.mp4") + "|308 B|01:05|null x null|", properties(ShadowDialog.getLatestDialog()));
        RecyclerView folderList = folderVideos().findViewById(R.id.PhoneVideoList);
        options(folderList, 1);
        pickOption(0);
        assertEquals("city.mp4|" + path("Movies/city.mp4") + "|308 B|00:12|null x null|", properties(ShadowDialog.getLatestDialog()));
        longPress(allVideoList(), 1);
        pickOption(0);
        assertEquals("city.mp4|" + path("Movies/city.mp4") + "|308 B|00:12|null x null|", properties(ShadowDialog.getLatestDialog()));
        tab(main, R.id.tab_audios);
        // Audio rows use their own music_options button; row 1 on the audio tab is tone.wav.
        row((RecyclerView) main.findViewById(R.id.PhoneVideoList), 1).findViewById(R.id.music_options).performClick();
        pickOption(0);
        assertEquals("tone.wav|" + path("Music/tone.wav") + "|2 kB|00:02|null x null|", properties(ShadowDialog.getLatestDialog()));
    }

    /** Picks the option without the write permission, grants what the screen asks for, and picks it again. */
    static void pickAfterGrantingWhatIsAsked(Activity screen, Runnable openOptions, int option) {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        // With the write permission denied, the first pick makes the screen ask for it instead of
        // acting.
        application.denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openOptions.run();
        pickOption(option);
        // Grants exactly the permissions the screen last asked for, so this helper works whatever
        // the screen requests.
        application.grantPermissions(shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        // The options are opened and picked a second time, now with the permission held.
        openOptions.run();
        pickOption(option);
    }

    @Test
    public void renameAsksForTheWritePermissionAndRunsOnceItIsGranted() {
        menu(main, R.id.action_all_videos);
        AllVideoListActivity allVideos = follow(main, AllVideoListActivity.class);
        pickAfterGrantingWhatIsAsked(allVideos, () -> longPress(allVideos.findViewById(R.id.PhoneVideoList), 0), 1);
        typeName("sea");
        assertTrue(file("Movies/sea.mp4").exists());

        VideoListActivity folder = folderVideos();
        pickAfterGrantingWhatIsAsked(folder, () -> options(folder.findViewById(R.id.PhoneVideoList), 1), 1);
        typeName("town");
        assertTrue(file("Movies/town.mp4").exists());

        menu(main, R.id.action_video_folders);
        FolderListActivity folders = follow(main, FolderListActivity.class);
        // Renaming on the folder screen renames the folder itself, so town.mp4 ends up under
        // Films.
        pickAfterGrantingWhatIsAsked(folders, () -> longPress(folders.findViewById(R.id.folderListView), 0), 1);
        typeName("Films");
        assertTrue(file("Films/town.mp4").exists());
    }

    @Test
    public void renameKeepsTheFolderAndTheExtensionThatHoldTheOldName() throws Exception {
        // The copy sits in a folder named mp4 with file name mp4.mp4, so the old name "mp4" also
        // appears in the folder and the extension.
        copy("Movies/beach.mp4", "mp4/mp4.mp4");
        // Opens the main screen again so its list includes the new copy as row 2.
        openMain();
        options(mainList, 2);
        pickOption(1);
        typeName("trip");
        // Only the name part changes: mp4/trip.mp4, not a folder or extension rewritten to "trip".
        assertTrue(file("mp4/trip.mp4").exists());
        options(mainList, 2);
        pickOption(0);
        // The properties of the same row show the new location, so the list row was updated as
        // well as the file.
        assertEquals(path("mp4/trip.mp4"), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.file_location)).getText());
    }

    @Test
    public void deleteRemovesTheFileFromTheStoreTheListAndTheRecentVideos() throws Exception {
        // Both videos are played first so that each has a row in the recent table for the delete
        // to remove.
        played(0);
        played(1);
        DatabaseHelper recent = new DatabaseHelper(main);
        options(mainList, 0);
        pickOption(2);
        confirm();
        assertFalse(file("Movies/beach.mp4").exists());
        assertEquals(1, mainList.getAdapter().getItemCount());
        // Deleting from the main list also removes the video's row from the recent table.
        assertFalse(recent.checkPath("beach.mp4"));

        // Adds dune.mp4 so the folder still holds two videos (city and dune), and one is left
        // after the delete.
        copy("Movies/beach.mp4", "Movies/dune.mp4");
        VideoListActivity folder = folderVideos();
        RecyclerView folderList = folder.findViewById(R.id.PhoneVideoList);
        options(folderList, 0);
        pickOption(2);
        confirm();
        assertFalse(file("Movies/city.mp4").exists());
        assertEquals(1, folderList.getAdapter().getItemCount());
        assertFalse(recent.checkPath("city.mp4"));
        // the player's list drops it too, so the row left is the first video there
        row(folderList, 0).performClick();
        // The player is started at position 0, which matches the one row left.
        assertEquals(0, shadowOf(folder).getNextStartedActivity().getIntExtra("ITEM_POSITION", -1));

        // Brings beach.mp4 back so the all-videos list has two rows, beach and dune, before this
        // delete.
        copy("Movies/beach.mp4", "Movies/beach.mp4");
        ListView allVideos = allVideoList();
        longPress(allVideos, 0);
        pickOption(2);
        confirm();
        assertFalse(file("Movies/beach.mp4").exists());
        // One row is left in the all-videos list after the delete.
        assertEquals(1, allVideos.getAdapter().getCount());
    }
}
