/*
 * Checks the audio tab of the main screen: its rows, the position a tap passes to the music
 * player, and the per-row options and multi-select actions, each verified against the files on
 * disk.
 */
package com.veltetor.josephvideoplayer;

import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.veltetor.josephvideoplayer.activities.MainActivity;
import com.veltetor.josephvideoplayer.activities.MusicPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** AllAudiosFragment in MainActivity. */
public class AudioTest extends MediaTestBase {

    MainActivity main;
    RecyclerView list;

    @Before
    public void openAudio() {
        // The audio tab reuses the PhoneVideoList id, so the list is looked up only after the tab
        // switch has run.
        main = start(MainActivity.class, null);
        tab(main, R.id.tab_audios);
        list = main.findViewById(R.id.PhoneVideoList);
    }

    /**
     * Opens the options popup of one row and picks a row of it, where 0 is properties, 1 rename
     * and 2 delete.
     */
    void options(int position, int option) {
        row(list, position).findViewById(R.id.music_options).performClick();
        pickOption(option);
    }

    /**
     * Returns the position the row hands to MusicPlayerActivity, or -1 when the intent carries no
     * ITEM_POSITION extra.
     */
    int played(int position) {
        row(list, position).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(MusicPlayerActivity.class.getName(), play.getComponent().getClassName());
        return play.getIntExtra("ITEM_POSITION", -1);
    }

    @Test
    public void allAudioShowsEveryFileAndItsOptions() {
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("song.mp3\nTest Artist | Test Album\n00:03\n", texts(row(list, 0)));
        // tone.wav has no artist or album tags, so both show as <unknown>.
        assertEquals("tone.wav\n<unknown> | <unknown>\n00:02\n", texts(row(list, 1)));
        assertEquals(1, played(1));

        options(1, 0);
        // An audio file has no picture size, so the resolution part reads null x null.
        assertEquals("tone.wav|" + path("Music/tone.wav") + "|2 kB|00:02|null x null|",
                VideoOptionsTest.properties(ShadowDialog.getLatestDialog()));
        options(1, 1);
        // Only the base name is typed, and the .wav extension is kept.
        typeName("beep");
        assertTrue(file("Music/beep.wav").exists());
        assertTrue(texts(row(list, 1)).startsWith("beep.wav"));
        options(0, 2);
        confirm();
        assertFalse(file("Music/song.mp3").exists());
        assertEquals(1, list.getAdapter().getItemCount());
        // Once song.mp3 is gone, the renamed beep.wav is the only row and plays as position 0.
        assertEquals(0, played(0));
    }

    @Test
    public void selectingSeveralAudioFilesSharesAndDeletesThemAndStartsAgain() {
        // The long press starts selection mode with row 0 selected, so the tap on row 1 adds it to
        // the selection instead of playing it.
        row(list, 0).performLongClick();
        assertNotNull(main.actionMode);
        row(list, 1).performClick();
        action(main, R.id.action_share);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals("audio/*", share.getType());
        ArrayList<Uri> files = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, files.size());

        main.actionMode.finish();
        idle();
        assertNull(main.actionMode);
        // Once the mode has finished, a tap plays the file again rather than selecting it.
        assertEquals(0, played(0));

        row(list, 0).performLongClick();
        row(list, 1).performClick();
        action(main, R.id.action_delete);
        confirm();
        assertFalse(file("Music/song.mp3").exists() || file("Music/tone.wav").exists());
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
