/*
 * String constants shared across the app: a key for the last played media, three Intent extra
 * names, and two audio field labels.
 */
package com.veltetor.josephvideoplayer.utils;

public class AppConstants {

    public static final String LAST_PLAYED_MEDIA = "last_played_media";
    public static final String INTENT_FOLDER_ITEMS = "FOLDER_ITEMS";
    public static final String INTENT_ITEM_POSITION = "ITEM_POSITION";
    public static final String INTENT_MEDIA_TYPE = "MEDIA_TYPE";

    public static final String AUDIO_ARTIST = "artist";
    public static final String AUDIO_ALBUM = "album";

}
