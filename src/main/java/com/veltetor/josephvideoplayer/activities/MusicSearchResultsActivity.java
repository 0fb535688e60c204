package com.veltetor.josephvideoplayer.activities;

import android.provider.MediaStore;
import android.widget.ArrayAdapter;

import com.veltetor.josephvideoplayer.R;
import com.veltetor.josephvideoplayer.data.MediaFile;
import com.veltetor.josephvideoplayer.view_controllers.MusicListAdapter;

/**
 * The search screen for audio: it searches the audio media store, shows music rows and plays a
 * match in MusicPlayerActivity.
 */
public class MusicSearchResultsActivity extends VideoSearchResultsActivity {

    {
        mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        mediaColumns = new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM};
        playerClass = MusicPlayerActivity.class;
    }

    @Override
    protected ArrayAdapter<MediaFile> createAdapter() {
        return new MusicListAdapter(this, R.layout.music_list_item, filteredMediaFiles);
    }
}
