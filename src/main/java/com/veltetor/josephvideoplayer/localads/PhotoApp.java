package com.veltetor.josephvideoplayer.localads;

import com.veltetor.josephvideoplayer.data.MediaFile;

import java.util.ArrayList;

/**
 * Lists shared between screens. videoListWithoutAds is the list the video player plays from when
 * no FOLDER_ITEMS extra is given. freewifi_data held the maker's cross-promotion entries from its
 * ad server, which is not part of this app, so nothing fills it.
 */
public class PhotoApp {

    public static ArrayList<MediaFile> videoListWithoutAds = new ArrayList<>();
    public static ArrayList<Object> freewifi_data;
}
