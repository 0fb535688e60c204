/*
 * Types queries into the video and audio search screens and checks the filtered results, the
 * empty-result message and playback of a match. type() sets the query without submitting it, so
 * the filtering seen here runs as the text changes. The video search is opened from the main
 * screen's menu, and the audio search from the audio folders screen's menu. A tapped result opens
 * the player for that file.
 */
package com.veltetor.josephvideoplayer.activities;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.veltetor.josephvideoplayer.MediaTestBase;
import com.veltetor.josephvideoplayer.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

public class SearchTest extends MediaTestBase {

    static ListView type(VideoSearchResultsActivity search, String query) {
        // Passing false sets the text without submitting, so the results come from filtering as
        // the text changes.
        search.searchView.setQuery(query, false);
        idle();
        return search.findViewById(R.id.PhoneVideoList);
    }

    @Test
    public void videoSearchFiltersByNameIgnoringCaseAndPlaysTheMatch() throws Exception {
        // Adds a second file whose name holds "City" with a capital C, in another folder.
        copy("Movies/city.mp4", "Other/City walk.mp4");
        MainActivity main = start(MainActivity.class, null);
        menu(main, R.id.action_search);
        VideoSearchResultsActivity search = follow(main, VideoSearchResultsActivity.class);
        ListView results = type(search, "CITY");
        assertEquals(View.VISIBLE, results.getVisibility());
        // "CITY" matches both city.mp4 and City walk.mp4, so case is ignored.
        assertEquals(2, results.getAdapter().getCount());
        // A video row shows duration, name and size, one per line.
        assertEquals("00:12\nCity walk.mp4\n308 B\n", texts(listRow(results, 1)));

        type(search, "zzz");
        // With no match a "Nothing" toast appears, the list is hidden and the empty message is
        // shown.
        assertEquals("Nothing", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.empty_message).getVisibility());

        // "walk" matches only City walk.mp4, so row 0 is that file.
        tap(type(search, "walk"), 0);
        VideoViewActivity player = follow(search, VideoViewActivity.class);
        assertEquals("City walk.mp4", ((TextView) player.findViewById(R.id.video_title)).getText());
    }

    @Test
    public void audioSearchFiltersByNameAndPlaysTheMatch() {
        MainActivity main = start(MainActivity.class, null);
        menu(main, R.id.action_audio_folders);
        FolderListActivity audioFolders = follow(main, FolderListActivity.class);
        // The audio search is reached from the audio folders screen's own menu.
        menu(audioFolders, R.id.action_search);
        MusicSearchResultsActivity search = follow(audioFolders, MusicSearchResultsActivity.class);
        ListView results = type(search, "Tone");
        assertEquals(1, results.getAdapter().getCount());
        // An audio row shows name, "artist | album" and duration.
        assertEquals("tone.wav\n<unknown> | <unknown>\n00:02\n", texts(listRow(results, 0)));

        // "SONG" in capitals still finds song.mp3, and the player shows its tags.
        tap(type(search, "SONG"), 0);
        MusicPlayerActivity player = follow(search, MusicPlayerActivity.class);
        assertEquals("song.mp3", ((TextView) player.findViewById(R.id.music_title)).getText());
        assertEquals("Test Artist | Test Album", ((TextView) player.findViewById(R.id.music_info)).getText());
    }
}
