/*
 * Stores two int settings, a privacy value and a theme value, in the private "MyPrefs" preferences
 * file, each returning 0 when never set. Each setter writes with apply, which updates the
 * in-memory values at once and saves to disk in the background.
 */
package com.veltetor.josephvideoplayer.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {

    public static final String MyPREFERENCES = "MyPrefs";
    /**
     * Reassigned on every call, so it just holds whichever preferences object the last call
     * opened.
     */
    public static SharedPreferences sharedpreferences;


    /**
     * The value is stored as given under the key "Privacy"; no range is checked.
     */
    public static void setPrivacy(Context context, int is_blur){
        sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt("Privacy",is_blur);
        editor.apply();
    }

    public static int getPrivacy(Context context){
        sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        return sharedpreferences.getInt("Privacy",0);
    }


    /**
     * The value is stored under "isTheme" and, like the privacy value, read back by its getter
     * with 0 as the default.
     */
    public static void setIsTheme(Context context, int is_theme){
        sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt("isTheme",is_theme);
        editor.apply();
    }

    public static int getIsTheme(Context context){
        sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        return sharedpreferences.getInt("isTheme",0);
    }

}
