/*
 * Checks that values written through the app's storage helpers read back unchanged through the
 * same helpers, using the one Robolectric application context held in the field. The resume test
 * also covers a stored position reaching the given length, which reads back as 0. The settings
 * test relies on both values still being 0 before it sets them. The recent-videos test fills the
 * table with four rows, then checks the three-row view, an update by name and a delete by name.
 */
package com.veltetor.josephvideoplayer;

import android.content.Context;

import com.veltetor.josephvideoplayer.activities.MainActivity;
import com.veltetor.josephvideoplayer.data.MediaFile;
import com.veltetor.josephvideoplayer.utils.AppPreferences;
import com.veltetor.josephvideoplayer.utils.DatabaseHelper;
import com.veltetor.josephvideoplayer.utils.Preferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** AppPreferences, Preferences and the recent table of DatabaseHelper. */
public class StoredSettingsTest extends MediaTestBase {

    /**
     * The Robolectric application context, passed to every helper so that writes and reads hit the
     * same preferences and database.
     */
    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void resumePositionsAreReadBackAndRestartAtTheEnd() {
        MediaFile video = new MediaFile();
        video.setPath("/videos/a.mp4");
        video.setResumePosition(30000);
        AppPreferences.setResumePositionByPath(context, video);
        // A path never stored reads back as 0, so an unplayed video starts from the beginning.
        assertEquals(30000, AppPreferences.getResumePositionByPath(context, "/videos/a.mp4"));
        assertEquals(0, AppPreferences.getResumePositionByPath(context, "/videos/b.mp4"));
        // The formatted read takes the video's length as well: 30000 of a 60000 ms video is inside
        // it and comes back unchanged.
        assertEquals(30000, AppPreferences.getResumePositionByPathFormated(context, "/videos/a.mp4", 60000));
        // With the length equal to the stored 30000 the position has reached the end, so it reads
        // as 0 and the video restarts.
        assertEquals(0, AppPreferences.getResumePositionByPathFormated(context, "/videos/a.mp4", 30000));
    }

    @Test
    public void privacyAndThemeAreReadBack() {
        // Both settings read 0 before anything has been written.
        assertEquals(0, Preferences.getPrivacy(context));
        assertEquals(0, Preferences.getIsTheme(context));
        Preferences.setPrivacy(context, 1);
        Preferences.setIsTheme(context, 2);
        assertEquals(1, Preferences.getPrivacy(context));
        assertEquals(2, Preferences.getIsTheme(context));
    }

    static void insert(DatabaseHelper recent, String name) {
        // Only the name changes between rows; the folder is always "Movies" and the path is
        // "/Movies/" plus the name, which is what names() reads back.
        recent.insertRecentVideo("", "", name, 0, "Movies", 0, "/Movies", false, false, "/Movies/" + name, 0, 308, 1000);
    }

    static String names(ArrayList<MediaFile> files) {
        StringBuilder names = new StringBuilder();
        for (MediaFile file : files) {
            // Each path is followed by a space, so the expected strings below end with one.
            names.append(file.getPath()).append(' ');
        }
        return names.toString();
    }

    @Test
    public void recentTableListsTheThreeNewestAndUpdatesByName() {
        start(MainActivity.class, null);
        DatabaseHelper recent = new DatabaseHelper(context);
        for (String name : new String[]{"a.mp4", "b.mp4", "c.mp4", "d.mp4"}) {
            insert(recent, name);
        }
        // Four rows went in, but only the three newest come back, newest first, so a.mp4 is not
        // listed.
        assertEquals("/Movies/d.mp4 /Movies/c.mp4 /Movies/b.mp4 ", names(recent.getAllData()));
        // The update finds the row by its name "b.mp4" and swaps its folder and path to /Films,
        // while b.mp4 keeps its place in the list.
        recent.updateRecentVideo("", "", "b.mp4", 0, "Films", 0, "/Films", false, false, "/Films/b.mp4", 0, 308, 1000);
        assertEquals("/Movies/d.mp4 /Movies/c.mp4 /Films/b.mp4 ", names(recent.getAllData()));

        // a.mp4 is not among the three shown: its row goes, the shown list stays
        assertTrue(recent.checkDeletePath("a.mp4"));
        // After the delete the name is no longer found in the table.
        assertFalse(recent.checkPath("a.mp4"));
        // A second delete of the same name finds no row and returns false.
        assertFalse(recent.checkDeletePath("a.mp4"));
        // Dropping a row outside the three shown leaves the shown list at three.
        assertEquals(3, recent.getAllData().size());
    }
}
