/*
 * Checks VideoViewActivity: where playback starts, what it records, and how swipes and taps drive
 * it. The first test stores a resume position before the main screen starts, plays city.mp4 from
 * it, saves a new position on pause, and confirms that the recent table keeps one row for the
 * video. The second test drives the player with synthetic touches: horizontal swipes move through
 * the video list, vertical swipes step the media volume, and a short tap shows the media controls.
 * playing() reads both the title and the VideoView's path, so each check confirms the label and
 * the file together.
 */
package com.veltetor.josephvideoplayer.activities;

import com.veltetor.josephvideoplayer.MediaTestBase;
import com.veltetor.josephvideoplayer.R;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltetor.josephvideoplayer.data.MediaFile;
import com.veltetor.josephvideoplayer.utils.AppPreferences;
import com.veltetor.josephvideoplayer.utils.DatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoPlayerTest extends MediaTestBase {

    static String playing(VideoViewActivity player) {
        // Joins the shown title with the path the VideoView was given, so each check confirms
        // both.
        return ((TextView) player.findViewById(R.id.video_title)).getText() + " "
                + shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoPath();
    }

    static void touch(VideoViewActivity player, int action, float x, float y, long at) {
        // Down time and event time are both `at`, with no modifier keys.
        player.dispatchTouchEvent(MotionEvent.obtain(at, at, action, x, y, 0));
    }

    static void swipe(VideoViewActivity player, float fromX, float fromY, float toX, float toY) {
        // A swipe is a down, a move to the midpoint 20 ms later and an up at the target after 40
        // ms.
        long down = SystemClock.uptimeMillis();
        touch(player, MotionEvent.ACTION_DOWN, fromX, fromY, down);
        touch(player, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, down + 20);
        touch(player, MotionEvent.ACTION_UP, toX, toY, down + 40);
        idle();
    }

    @Test
    public void playsTheTappedVideoFromWhereItWasLeftAndRecordsIt() {
        MediaFile left = new MediaFile();
        left.setPath(path("Movies/city.mp4"));
        left.setResumePosition(7000);
        // Stores 7000 ms for city.mp4 before the main screen starts, so the player can pick it up.
        AppPreferences.setResumePositionByPath(RuntimeEnvironment.getApplication(), left);
        MainActivity main = start(MainActivity.class, null);
        // Row 1 of the main list is city.mp4.
        row((RecyclerView) main.findViewById(R.id.PhoneVideoList), 1).performClick();
        ActivityController<VideoViewActivity> controller =
                Robolectric.buildActivity(VideoViewActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        VideoViewActivity player = controller.get();
        VideoView video = player.findViewById(R.id.video_view);
        assertEquals("city.mp4 " + path("Movies/city.mp4"), playing(player));
        // Playback starts at the stored 7000 ms.
        assertEquals(7000, video.getCurrentPosition());
        assertTrue(video.isPlaying());
        ArrayList<MediaFile> recent = new DatabaseHelper(player).getAllData();
        // Playing the video adds it to the recent table, newest first.
        assertEquals("city.mp4", recent.get(0).getFileName());

        video.seekTo(9000);
        // Pausing the activity saves the current position, 9000 ms, for the file.
        controller.pause();
        assertEquals(9000, AppPreferences.getResumePositionByPath(player, path("Movies/city.mp4")));
        // played again, it is updated, not added twice
        row((RecyclerView) main.findViewById(R.id.PhoneVideoList), 1).performClick();
        // Playing it again resumes from the saved 9000 ms.
        assertEquals(9000, ((VideoView) follow(main, VideoViewActivity.class).findViewById(R.id.video_view)).getCurrentPosition());
        // The recent table still has one row: the existing row is updated rather than a second one
        // added.
        assertEquals(1, new DatabaseHelper(player).getAllData().size());
    }

    @Test
    public void swipesMoveThroughTheListAndChangeTheVolumeAndATapShowsTheControls() {
        AllVideoListActivity allVideos = start(AllVideoListActivity.class, null);
        tap((ListView) allVideos.findViewById(R.id.PhoneVideoList), 0);
        VideoViewActivity player = follow(allVideos, VideoViewActivity.class);
        assertEquals("beach.mp4 " + path("Movies/beach.mp4"), playing(player));
        // A right-to-left swipe (300 to 150) moves to the next video.
        swipe(player, 300, 400, 150, 400);
        assertEquals("city.mp4 " + path("Movies/city.mp4"), playing(player));
        // the list ends here
        swipe(player, 300, 400, 150, 400);
        assertEquals("city.mp4 " + path("Movies/city.mp4"), playing(player));
        // A left-to-right swipe goes back to the previous video.
        swipe(player, 150, 400, 300, 400);
        assertEquals("beach.mp4 " + path("Movies/beach.mp4"), playing(player));

        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // An upward swipe (500 to 350) raises the media volume by one step, from 5 to 6.
        swipe(player, 200, 500, 200, 350);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // A downward swipe of the same length lowers it back to 5.
        swipe(player, 200, 350, 200, 500);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        long down = SystemClock.uptimeMillis();
        touch(player, MotionEvent.ACTION_DOWN, 200, 400, down);
        // A down and an up at the same point 10 ms apart count as a tap.
        touch(player, MotionEvent.ACTION_UP, 200, 400, down + 10);
        // The controls are checked after 500 ms.
        waitFor(500);
        MediaController controls = player.mediaController;
        assertTrue(controls.isShowing());
    }
}
