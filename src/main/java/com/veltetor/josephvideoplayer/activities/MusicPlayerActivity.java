/*
 * Plays a list of audio tracks with one MediaPlayer that is reused for every track. playMusic
 * resets the player, then sets the source, prepares and starts it for the current position, and it
 * labels the title and "artist | album" rows. Previous and next change the position within the
 * list bounds and call playMusic again. The player lives as long as the activity and is released
 * in onDestroy.
 */
package com.veltetor.josephvideoplayer.activities;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.veltetor.josephvideoplayer.R;
import com.veltetor.josephvideoplayer.data.MediaFile;
import com.veltetor.josephvideoplayer.utils.AppConstants;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Plays the track at ITEM_POSITION of the FOLDER_ITEMS list, with play/pause, previous and next.
 */
public class MusicPlayerActivity extends AppCompatActivity {

    /**
     * Created with the activity and reused for every track; playMusic resets it and onDestroy
     * releases it.
     */
    MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Read as a wildcard list from the serializable extra; playMusic casts each item to MediaFile
     * when it plays it.
     */
    ArrayList<?> audioList;
    int position;
    Toolbar myToolbar;
    TextView musicTitle, musicInfo;
    Button playPauseButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_player);
        myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        musicTitle = findViewById(R.id.music_title);
        musicInfo = findViewById(R.id.music_info);
        playPauseButton = findViewById(R.id.btn_play_pause);

        audioList = (ArrayList<?>) getIntent().getSerializableExtra(AppConstants.INTENT_FOLDER_ITEMS);
        // Without the extra the first track plays.
        position = getIntent().getIntExtra(AppConstants.INTENT_ITEM_POSITION, 0);

        // Toggles between pause and start of the current track, and the button label shows the
        // action the next tap will take.
        playPauseButton.setOnClickListener(v -> {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                playPauseButton.setText("Play");
            } else {
                mediaPlayer.start();
                playPauseButton.setText("Pause");
            }
        });
        findViewById(R.id.btn_previous).setOnClickListener(v -> {
            // At the first track previous does nothing, so the index never goes below 0.
            if (position > 0) {
                position--;
                playMusic();
            }
        });
        findViewById(R.id.btn_next).setOnClickListener(v -> {
            // For a list of 3 tracks, next works from positions 0 and 1 but is ignored at 2.
            if (position < audioList.size() - 1) {
                position++;
                playMusic();
            }
        });
        playMusic();
    }

    void playMusic() {
        MediaFile mediaFile = (MediaFile) audioList.get(position);
        musicTitle.setText(mediaFile.getFileName());
        musicInfo.setText(mediaFile.getArtist() + " | " + mediaFile.getAlbum());
        try {
            // reset returns the player to its idle state, which setDataSource needs when a
            // previous track is loaded.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(mediaFile.getPath());
            // prepare blocks until the file is ready to play.
            mediaPlayer.prepare();
            mediaPlayer.start();
            playPauseButton.setText("Pause");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player; it must not be used after this.
        mediaPlayer.release();
    }
}
