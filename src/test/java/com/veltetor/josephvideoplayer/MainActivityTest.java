/*
 * Covers the main screen from launch: the launcher entry, the tabs that swap the fragment in
 * fragment_container, and the menu items and the screens they open. It also covers the video list
 * with its watched bars and the recent list built from played videos, including how it refreshes
 * after deletes. The last test checks multi-select share and delete, with the toolbar hidden
 * during selection. Each test runs against the four example files that the base class installs.
 */
package com.veltetor.josephvideoplayer;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.veltetor.josephvideoplayer.activities.AllVideoListActivity;
import com.veltetor.josephvideoplayer.activities.FolderListActivity;
import com.veltetor.josephvideoplayer.activities.MainActivity;
import com.veltetor.josephvideoplayer.activities.MainFragment;
import com.veltetor.josephvideoplayer.activities.ThankyouActivity;
import com.veltetor.josephvideoplayer.activities.VideoSearchResultsActivity;
import com.veltetor.josephvideoplayer.activities.VideoViewActivity;
import com.veltetor.josephvideoplayer.activities.fragments.AllAudiosFragment;
import com.veltetor.josephvideoplayer.activities.fragments.AllFoldersFragment;
import com.veltetor.josephvideoplayer.activities.fragments.AllVideosFragment;
import com.veltetor.josephvideoplayer.data.MediaFile;
import com.veltetor.josephvideoplayer.utils.AppPreferences;
import com.veltetor.josephvideoplayer.utils.DatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends MediaTestBase {

    /**
     * Returns whichever fragment the tabs last put in the container.
     */
    static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void startsOnMainWithItsScreensAndBackOpensTheExitScreen() {
        Application application = RuntimeEnvironment.getApplication();
        Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        // The launcher intent resolved from the package must point at MainActivity, and the same
        // intent then starts it.
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        MainActivity main = start(MainActivity.class, launcher);
        assertEquals("Joseph Video Player", ((Toolbar) main.findViewById(R.id.my_toolbar)).getTitle());
        assertNotNull(((RecyclerView) main.findViewById(R.id.recent_list)).getAdapter());
        // The videos fragment shows first, before any tab is tapped.
        assertTrue(shown(main) instanceof AllVideosFragment);
        tab(main, R.id.tab_folders);
        assertTrue(shown(main) instanceof AllFoldersFragment);
        tab(main, R.id.tab_audios);
        assertTrue(shown(main) instanceof AllAudiosFragment);
        tab(main, R.id.tab_home);
        assertTrue(shown(main) instanceof MainFragment);

        // The same FolderListActivity takes its title from the menu item that opened it.
        menu(main, R.id.action_video_folders);
        assertEquals("Video Folders", ((Toolbar) follow(main, FolderListActivity.class).findViewById(R.id.my_toolbar)).getTitle());
        menu(main, R.id.action_audio_folders);
        assertEquals("Audio Folders", ((Toolbar) follow(main, FolderListActivity.class).findViewById(R.id.my_toolbar)).getTitle());
        menu(main, R.id.action_search);
        follow(main, VideoSearchResultsActivity.class);
        menu(main, R.id.action_all_videos);
        AllVideoListActivity allVideos = follow(main, AllVideoListActivity.class);
        assertEquals("All Videos", ((Toolbar) allVideos.findViewById(R.id.my_toolbar)).getTitle());
        // The all videos screen is a ListView over both example videos.
        assertEquals(2, ((ListView) allVideos.findViewById(R.id.PhoneVideoList)).getAdapter().getCount());

        main.onBackPressed();
        follow(main, ThankyouActivity.class);
        // Back opens the exit screen and leaves the main screen running.
        assertFalse(main.isFinishing());
    }

    @Test
    public void allVideosShowsEveryVideoAndATapPlaysIt() {
        MediaFile watched = new MediaFile();
        watched.setPath(path("Movies/city.mp4"));
        watched.setResumePosition(6000);
        // Saves a resume position of 6000 for city.mp4 before the screen reads it.
        AppPreferences.setResumePositionByPath(RuntimeEnvironment.getApplication(), watched);
        MainActivity main = start(MainActivity.class, null);
        RecyclerView list = main.findViewById(R.id.PhoneVideoList);
        assertEquals(2, list.getAdapter().getItemCount());
        // The seek bar shows no text, so a row's texts are its duration, name and size.
        assertEquals("01:05\nbeach.mp4\n308 B\n", texts(row(list, 0)));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.progress_seekbar).getVisibility());
        SeekBar watchedBar = row(list, 1).findViewById(R.id.progress_seekbar);
        assertEquals(View.VISIBLE, watchedBar.getVisibility());
        // The bar's max is city's duration of 12500 and its progress is the saved 6000, while
        // beach has no saved position, so its bar is gone.
        assertEquals(12500, watchedBar.getMax());
        assertEquals(6000, watchedBar.getProgress());

        row(list, 1).performClick();
        VideoViewActivity player = follow(main, VideoViewActivity.class);
        assertEquals("city.mp4", ((TextView) player.findViewById(R.id.video_title)).getText());
    }

    @Test
    public void recentListShowsPlayedVideosAndADeleteDropsThem() {
        // Built through a controller so that pause and resume can be driven; resuming is what
        // reloads the recent list after the play.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        RecyclerView videos = main.findViewById(R.id.PhoneVideoList);
        row(videos, 0).performClick();
        follow(main, VideoViewActivity.class);
        controller.pause().resume();
        RecyclerView recent = main.findViewById(R.id.recent_list);
        // One played video gives one recent entry, starting with beach's 01:05.
        assertEquals(1, recent.getAdapter().getItemCount());
        assertTrue(texts(row(recent, 0)).startsWith("01:05"));
        row(recent, 0).performClick();
        assertEquals("beach.mp4", ((TextView) follow(main, VideoViewActivity.class).findViewById(R.id.video_title)).getText());

        row(videos, 0).findViewById(R.id.video_options).performClick();
        pickOption(2);
        confirm();
        assertFalse(file("Movies/beach.mp4").exists());
        assertEquals(0, recent.getAdapter().getItemCount());
        // Deleting the file also removes it from the recent list and from the database table
        // behind it.
        assertTrue(new DatabaseHelper(main).getAllData().isEmpty());
        // the rows after a deleted one still play their own file
        row(videos, 0).performClick();
        assertEquals("city.mp4", ((TextView) follow(main, VideoViewActivity.class).findViewById(R.id.video_title)).getText());
    }

    @Test
    public void afterADeleteTheRecentListIsTheTableNewestThreeAgain() throws Exception {
        // Adds dune and lake, which makes four videos in all.
        copy("Movies/beach.mp4", "Movies/dune.mp4");
        copy("Movies/beach.mp4", "Movies/lake.mp4");
        MainActivity main = start(MainActivity.class, null);
        RecyclerView videos = main.findViewById(R.id.PhoneVideoList);
        for (int position = 0; position < 4; position++) {
            // row only finds holders that are laid out, so each row is scrolled into view first.
            videos.scrollToPosition(position);
            row(videos, position).performClick();
            follow(main, VideoViewActivity.class);
        }
        RecyclerView recent = main.findViewById(R.id.recent_list);
        // Row 3 is lake, the last played. Four plays show three entries, and after this delete the
        // list shows three again, taken from the table.
        row(videos, 3).findViewById(R.id.video_options).performClick();
        pickOption(2);
        confirm();
        assertEquals(3, recent.getAdapter().getItemCount());
        videos.scrollToPosition(0);
        // Deleting beach leaves two played videos, so the list shows two entries.
        row(videos, 0).findViewById(R.id.video_options).performClick();
        pickOption(2);
        confirm();
        assertFalse(file("Movies/beach.mp4").exists());
        assertEquals(2, recent.getAdapter().getItemCount());
    }

    @Test
    public void selectingSeveralVideosSharesAndDeletesThemAndStartsAgain() {
        MainActivity main = start(MainActivity.class, null);
        RecyclerView list = main.findViewById(R.id.PhoneVideoList);
        row(list, 0).performLongClick();
        assertNotNull(main.actionMode);
        // Selection mode hides the toolbar, and finishing the mode shows it again.
        assertEquals(View.GONE, main.findViewById(R.id.my_toolbar).getVisibility());
        row(list, 1).performClick();
        action(main, R.id.action_share);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("video/*", share.getType());
        ArrayList<Uri> files = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, files.size());
        // Shared files go out as content URIs, not as file paths.
        assertEquals("content", files.get(0).getScheme());

        main.actionMode.finish();
        idle();
        assertNull(main.actionMode);
        assertEquals(View.VISIBLE, main.findViewById(R.id.my_toolbar).getVisibility());
        // With selection over, a tap plays the video again.
        row(list, 0).performClick();
        follow(main, VideoViewActivity.class);

        row(list, 0).performLongClick();
        row(list, 1).performClick();
        action(main, R.id.action_delete);
        confirm();
        assertFalse(file("Movies/beach.mp4").exists());
        assertFalse(file("Movies/city.mp4").exists());
        assertEquals(0, list.getAdapter().getItemCount());
        // Deleting the selected videos also ends selection mode.
        assertNull(main.actionMode);
    }
}
