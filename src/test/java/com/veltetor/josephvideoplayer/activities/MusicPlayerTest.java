/*
 * Plays a track from the audio tab in MusicPlayerActivity and walks through play/pause and the
 * previous and next buttons. The player activity is built from the intent the main screen started,
 * so the test holds its controller and can destroy it at the end. The last check confirms that
 * destroying the activity leaves its MediaPlayer in the END state.
 */
package com.veltetor.josephvideoplayer.activities;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltetor.josephvideoplayer.MediaTestBase;
import com.veltetor.josephvideoplayer.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MusicPlayerTest extends MediaTestBase {

    static String shown(MusicPlayerActivity player) {
        // Title and the "artist | album" line joined by " / ", so one string shows which track is
        // loaded.
        return ((TextView) player.findViewById(R.id.music_title)).getText() + " / "
                + ((TextView) player.findViewById(R.id.music_info)).getText();
    }

    static void press(MusicPlayerActivity player, int button) {
        // Runs the button's click and lets queued main-thread work finish before the next check.
        player.findViewById(button).performClick();
        idle();
    }

    @Test
    public void playsTheTappedTrackWithPlayPausePreviousAndNext() {
        MainActivity main = start(MainActivity.class, null);
        tab(main, R.id.tab_audios);
        // Row 1 on the audio tab is tone.wav; row 0 is song.mp3.
        row((RecyclerView) main.findViewById(R.id.PhoneVideoList), 1).performClick();
        // The player is built from the intent the main screen started, and the controller is kept
        // so the activity can be destroyed at the end.
        ActivityController<MusicPlayerActivity> controller =
                Robolectric.buildActivity(MusicPlayerActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        MusicPlayerActivity player = controller.get();
        // tone.wav has no artist or album tags, so both show "<unknown>".
        assertEquals("tone.wav / <unknown> | <unknown>", shown(player));
        assertTrue(player.mediaPlayer.isPlaying());
        // The test tone is 2000 ms long.
        assertEquals(2000, player.mediaPlayer.getDuration());

        press(player, R.id.btn_play_pause);
        assertFalse(player.mediaPlayer.isPlaying());
        // While paused, the button's label reads "Play".
        assertEquals("Play", ((TextView) player.findViewById(R.id.btn_play_pause)).getText());
        press(player, R.id.btn_play_pause);
        assertTrue(player.mediaPlayer.isPlaying());

        // Next from tone.wav, the last track, stays on tone.wav.
        press(player, R.id.btn_next);
        assertEquals("tone.wav / <unknown> | <unknown>", shown(player));
        press(player, R.id.btn_previous);
        assertEquals("song.mp3 / Test Artist | Test Album", shown(player));
        press(player, R.id.btn_previous);
        // Previous from song.mp3, the first track, stays on song.mp3.
        assertEquals("song.mp3 / Test Artist | Test Album", shown(player));
        press(player, R.id.btn_next);
        assertEquals("tone.wav / <unknown> | <unknown>", shown(player));

        controller.destroy();
        // Destroying the activity leaves its MediaPlayer in the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player.mediaPlayer).getState());
    }
}
