/*
 * Exercises the folder views reached from the folders tab and from the folder menu items. It
 * covers grouping by parent folder, opening a folder's files, folder properties, rename and
 * delete, multi-select share and delete inside a folder, and the audio folder path to the music
 * player. The setup adds a copy in Other, so there are two video folders: Movies with two files
 * and Other with one.
 */
package com.veltetor.josephvideoplayer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.veltetor.josephvideoplayer.activities.FolderListActivity;
import com.veltetor.josephvideoplayer.activities.MainActivity;
import com.veltetor.josephvideoplayer.activities.MusicListActivity;
import com.veltetor.josephvideoplayer.activities.MusicPlayerActivity;
import com.veltetor.josephvideoplayer.activities.MusicSearchResultsActivity;
import com.veltetor.josephvideoplayer.activities.VideoListActivity;
import com.veltetor.josephvideoplayer.activities.VideoSearchResultsActivity;
import com.veltetor.josephvideoplayer.activities.VideoViewActivity;
import com.veltetor.josephvideoplayer.data.MediaFile;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The folder screens: AllFoldersFragment, FolderListActivity and what they open. */
public class FolderTest extends MediaTestBase {

    MainActivity main;

    @Before
    public void openMain() throws Exception {
        // A second folder holding one video, which gives the grid two entries.
        copy("Movies/beach.mp4", "Other/clip.mp4");
        main = start(MainActivity.class, null);
    }

    RecyclerView folderGrid() {
        tab(main, R.id.tab_folders);
        return main.findViewById(R.id.folderListView);
    }

    /**
     * A tap first shows a dialog, and the folder screen starts only after a delay; 1500 ms of
     * looper time lets it start.
     */
    VideoListActivity openFolder(RecyclerView folders, int position) {
        row(folders, position).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(1500);
        return follow(main, VideoListActivity.class);
    }

    /**
     * The menu item decides whether the list holds video folders or audio folders.
     */
    FolderListActivity folderList(int menuItem) {
        menu(main, menuItem);
        return follow(main, FolderListActivity.class);
    }

    static String playedTitle(VideoViewActivity player) {
        return ((TextView) player.findViewById(R.id.video_title)).getText().toString();
    }

    /**
     * Text of the latest alert, which the folder properties dialog fills as a single message.
     */
    static String folderProperties() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void videoFoldersGroupByPathAndATapListsTheFolderVideos() {
        RecyclerView folders = folderGrid();
        assertEquals(2, folders.getAdapter().getItemCount());
        // Each row gives the folder name and its video count.
        assertEquals("Movies\n2 Videos\n", texts(row(folders, 0)));
        assertEquals("Other\n1 Videos\n", texts(row(folders, 1)));
        VideoListActivity videos = openFolder(folders, 0);
        assertEquals("Movies", ((Toolbar) videos.findViewById(R.id.my_toolbar)).getTitle());
        // The folder screen also carries a native banner ad.
        assertTrue(texts(videos.findViewById(R.id.native_banner_ad_container)).contains("Advertiser"));
        RecyclerView list = videos.findViewById(R.id.PhoneVideoList);
        assertEquals(2, list.getAdapter().getItemCount());
        row(list, 1).performClick();
        // Row 1 of Movies is city.mp4, and the player receives that file.
        assertEquals("city.mp4", playedTitle(follow(videos, VideoViewActivity.class)));

        FolderListActivity folderList = folderList(R.id.action_video_folders);
        ListView rows = folderList.findViewById(R.id.folderListView);
        assertEquals("Movies\n2 Videos\n", texts(listRow(rows, 0)));
        // The list screen opens the same VideoListActivity straight from a row tap, with no
        // delayed dialog.
        tap(rows, 0);
        VideoListActivity fromList = follow(folderList, VideoListActivity.class);
        row((RecyclerView) fromList.findViewById(R.id.PhoneVideoList), 1).performClick();
        assertEquals("city.mp4", playedTitle(follow(fromList, VideoViewActivity.class)));
    }

    @Test
    public void folderPropertiesRenameAndDelete() {
        RecyclerView folders = folderGrid();
        row(folders, 0).findViewById(R.id.folder_options).performClick();
        pickOption(0);
        // Size and duration sum both Movies files: two files of 308 B make 616 B, and beach's
        // 01:05 plus about 12 s for city gives 01:17.
        assertEquals("Name: Movies\nPath: " + path("Movies") + "\nFiles: 2\nSize: 616 B\nDuration: 01:17", folderProperties());
        row(folders, 0).findViewById(R.id.folder_options).performClick();
        pickOption(1);
        // Renaming the folder moves its files, so Movies/beach.mp4 becomes Films/beach.mp4.
        typeName("Films");
        assertTrue(file("Films/beach.mp4").exists());
        assertFalse(file("Movies").exists());
        // the folder's files now have their paths in the renamed folder
        RecyclerView renamed = openFolder(folders, 0).findViewById(R.id.PhoneVideoList);
        // Opens the file options on the first video of the renamed folder.
        VideoOptionsTest.options(renamed, 0);
        pickOption(0);
        assertEquals(path("Films/beach.mp4"), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.file_location)).getText());
        // Deleting Other removes its clip and drops the grid to one folder.
        row(folders, 1).findViewById(R.id.folder_options).performClick();
        pickOption(2);
        confirm();
        assertFalse(file("Other/clip.mp4").exists());
        assertEquals(1, folders.getAdapter().getItemCount());

        ListView rows = folderList(R.id.action_video_folders).findViewById(R.id.folderListView);
        // The list screen offers the same three options on a long press instead of an options
        // button.
        longPress(rows, 0);
        pickOption(0);
        // Films still holds the two moved files.
        assertTrue(folderProperties().startsWith("Name: Films\nPath: " + path("Films") + "\nFiles: 2\n"));
        longPress(rows, 0);
        pickOption(1);
        typeName("Clips");
        assertTrue(file("Clips/city.mp4").exists());
        // The row label follows the rename at once.
        assertEquals("Clips\n2 Videos\n", texts(listRow(rows, 0)));
        longPress(rows, 0);
        pickOption(2);
        confirm();
        assertFalse(file("Clips/beach.mp4").exists() || file("Clips/city.mp4").exists());
        // Deleting the only folder empties the list.
        assertEquals(0, rows.getAdapter().getCount());
        // the scanner hears of each renamed file by its file: URI
        for (Intent scan : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            assertEquals("file", scan.getData().getScheme());
        }
    }

    @Test
    public void aFolderScreenGivenNoFilesClosesAndAsksForARebuild() {
        // Both folder screens are opened with an empty FOLDER_ITEMS list.
        for (Class<? extends Activity> screen : new Class[]{MusicListActivity.class, VideoListActivity.class}) {
            Activity opened = start(screen, new Intent(RuntimeEnvironment.getApplication(), screen)
                    .putExtra("FOLDER_ITEMS", new ArrayList<MediaFile>()));
            assertTrue(opened.isFinishing());
            // Each screen finishes at once and reports RESULT_OK to the screen that started it.
            assertEquals(Activity.RESULT_OK, shadowOf(opened).getResultCode());
        }
    }

    @Test
    public void selectingSeveralFolderVideosSharesAndDeletesThoseDeletedAndStartsAgain() throws Exception {
        // A third file makes the folder beach, city and dune, shown as rows 0 to 2.
        copy("Movies/beach.mp4", "Movies/dune.mp4");
        VideoListActivity videos = openFolder(folderGrid(), 0);
        RecyclerView list = videos.findViewById(R.id.PhoneVideoList);
        row(list, 0).performLongClick();
        assertNotNull(videos.actionMode);
        row(list, 2).performClick();
        // The folder screen has its own action mode and callback, so the action helper, which
        // takes a MainActivity, cannot be used here.
        videos.actionCallback.onActionItemClicked(videos.actionMode, videos.actionMode.getMenu().findItem(R.id.action_share));
        Intent share = shadowOf(videos).getNextStartedActivity();
        assertEquals("video/*", share.getType());
        ArrayList<Uri> files = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Rows 0 and 2 give two shared URIs.
        assertEquals(2, files.size());

        videos.actionMode.finish();
        idle();
        assertNull(videos.actionMode);
        // Selection mode has ended, so this tap plays city.mp4 instead of selecting it.
        row(list, 1).performClick();
        assertEquals("city.mp4", playedTitle(follow(videos, VideoViewActivity.class)));

        row(list, 0).performLongClick();
        assertNotNull(videos.actionMode);
        row(list, 1).performClick();
        // All three rows are now selected.
        row(list, 2).performClick();
        // dune.mp4 is gone already, so the media store deletes nothing for it
        assertTrue(file("Movies/dune.mp4").delete());
        videos.actionCallback.onActionItemClicked(videos.actionMode, videos.actionMode.getMenu().findItem(R.id.action_delete));
        confirm();
        assertFalse(file("Movies/beach.mp4").exists() || file("Movies/city.mp4").exists());
        // Only the rows whose files were deleted leave the list, so dune.mp4 stays and still
        // plays.
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(texts(row(list, 0)).contains("dune.mp4"));
        row(list, 0).performClick();
        assertEquals("dune.mp4", playedTitle(follow(videos, VideoViewActivity.class)));
    }

    @Test
    public void audioFoldersListTheirFilesAndATapPlaysOne() {
        FolderListActivity folderList = folderList(R.id.action_audio_folders);
        ListView rows = folderList.findViewById(R.id.folderListView);
        // Both audio files sit in Music, so there is one folder.
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Music\n2 Audios\n", texts(listRow(rows, 0)));
        tap(rows, 0);
        MusicListActivity music = follow(folderList, MusicListActivity.class);
        assertEquals("Music", ((Toolbar) music.findViewById(R.id.my_toolbar)).getTitle());
        ListView tracks = music.findViewById(R.id.phone_music_list_1);
        assertEquals("song.mp3\nTest Artist | Test Album\n00:03\n", texts(listRow(tracks, 0)));
        // Row 1 of Music is tone.wav.
        tap(tracks, 1);
        MusicPlayerActivity player = follow(music, MusicPlayerActivity.class);
        assertEquals("tone.wav", ((TextView) player.findViewById(R.id.music_title)).getText());
    }

    @Test
    public void folderMenuSaysWhatItDoesAndSearchOpensTheSearchOfItsType() {
        FolderListActivity videoFolders = folderList(R.id.action_video_folders);
        // Network stream and view only show a toast with their title.
        shadowOf(videoFolders).clickMenuItem(R.id.action_network_stream);
        assertEquals("Network Stream", ShadowToast.getTextOfLatestToast());
        shadowOf(videoFolders).clickMenuItem(R.id.action_view);
        assertEquals("View", ShadowToast.getTextOfLatestToast());
        // Search starts the video search from a video folder list and the music search from an
        // audio one.
        shadowOf(videoFolders).clickMenuItem(R.id.action_search);
        follow(videoFolders, VideoSearchResultsActivity.class);

        FolderListActivity audioFolders = folderList(R.id.action_audio_folders);
        shadowOf(audioFolders).clickMenuItem(R.id.action_search);
        follow(audioFolders, MusicSearchResultsActivity.class);
    }
}
