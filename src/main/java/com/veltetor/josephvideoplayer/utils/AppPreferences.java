/*
 * Saves and reads a per-file playback resume position in the default SharedPreferences, keyed by
 * the file path, returning 0 when nothing is stored.
 */
package com.veltetor.josephvideoplayer.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.veltetor.josephvideoplayer.data.MediaFile;

public class AppPreferences {
    public static void setResumePositionByPath(Context context, MediaFile mediaFile) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);


        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The whole path string is the preference key, so two files with the same path share one
        // stored position.
        editor.putInt(mediaFile.getPath(), mediaFile.getResumePosition());

        // commit writes synchronously, so a read right after this call sees the new value.
        editor.commit();
    }

    public static int getResumePositionByPath(Context context, String path) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        return sharedPreferences.getInt(path, 0);
    }

    public static int getResumePositionByPathFormated(Context context, String path, int max) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        int position = sharedPreferences.getInt(path, 0);

        // A stored position at or past max means the file had played to its end and restarts from
        // 0: with max 60000, a stored 60000 returns 0 and a stored 30000 returns 30000.
        return position >= max ? 0 : position;
    }
}
