/*
 * Plays a list of videos in a VideoView with a MediaController attached. Touches pass first
 * through a GestureDetector that reports swipes to onSwipe and taps back as a special action.
 * playVideo seeks to the saved resume point and starts the video. It then records the video in the
 * recent table through DatabaseHelper and refreshes MainActivity's recent list. saveResumePosition
 * stores the current playback point on pause and before each swipe to another video, so each
 * video's point is kept under its own path.
 */
package com.veltetor.josephvideoplayer.activities;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.veltetor.josephvideoplayer.R;
import com.veltetor.josephvideoplayer.data.MediaFile;
import com.veltetor.josephvideoplayer.localads.PhotoApp;
import com.veltetor.josephvideoplayer.utils.AppConstants;
import com.veltetor.josephvideoplayer.utils.AppPreferences;
import com.veltetor.josephvideoplayer.utils.DatabaseHelper;

import java.util.ArrayList;

/**
 * Plays the video at ITEM_POSITION of the FOLDER_ITEMS list, or of PhotoApp.videoListWithoutAds
 * when no list is given. Swipes left and right move through the list, up and down change the
 * volume, and a tap shows the playback controls.
 */
public class VideoViewActivity extends AppCompatActivity implements GestureDetection.SimpleGestureListener {

    VideoView videoView;
    TextView videoTitle;
    MediaController mediaController;
    GestureDetector gestureDetector;
    /**
     * When no FOLDER_ITEMS extra is given, this is the shared PhotoApp list object itself, not a
     * copy.
     */
    ArrayList<MediaFile> videoList;
    int position;
    DatabaseHelper databaseHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);
        videoView = findViewById(R.id.video_view);
        videoTitle = findViewById(R.id.video_title);
        mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        mediaController.setMediaPlayer(videoView);
        videoView.setMediaController(mediaController);
        // GestureDetection gets this activity both as context and as the listener whose onSwipe it
        // calls.
        gestureDetector = new GestureDetector(this, new GestureDetection(this, this));
        databaseHelper = new DatabaseHelper(this);

        // hasExtra decides the source, so a missing list falls back to the shared one instead of a
        // null list.
        if (getIntent().hasExtra(AppConstants.INTENT_FOLDER_ITEMS)) {
            videoList = (ArrayList<MediaFile>) getIntent().getSerializableExtra(AppConstants.INTENT_FOLDER_ITEMS);
        } else {
            videoList = PhotoApp.videoListWithoutAds;
        }
        // Without the extra the first video of the list plays.
        position = getIntent().getIntExtra(AppConstants.INTENT_ITEM_POSITION, 0);
        playVideo();
    }

    void playVideo() {
        MediaFile mediaFile = videoList.get(position);
        videoTitle.setText(mediaFile.getFileName());
        videoView.setVideoPath(mediaFile.getPath());
        // Seeks to the point AppPreferences returns for this path and duration before playback
        // starts.
        videoView.seekTo(AppPreferences.getResumePositionByPathFormated(this, mediaFile.getPath(), mediaFile.getDuration()));
        videoView.start();

        // Every column of the recent table is NOT NULL, and a video has no artist or album.
        if (databaseHelper.checkPath(mediaFile.getFileName())) {
            // checkPath is given the file name, so the choice between update and insert goes by
            // name, not by path.
            databaseHelper.updateRecentVideo("", "", mediaFile.getFileName(), mediaFile.getFileIndex(),
                    mediaFile.getFolderName(), mediaFile.getFolderIndex(), mediaFile.getFolderPath(), false,
                    false, mediaFile.getPath(), mediaFile.getResumePosition(), mediaFile.getSize(), mediaFile.getDuration());
        } else {
            databaseHelper.insertRecentVideo("", "", mediaFile.getFileName(), mediaFile.getFileIndex(),
                    mediaFile.getFolderName(), mediaFile.getFolderIndex(), mediaFile.getFolderPath(), false,
                    false, mediaFile.getPath(), mediaFile.getResumePosition(), mediaFile.getSize(), mediaFile.getDuration());
        }
        // Refreshes the static recent list at once, so MainActivity shows this video first when
        // the user returns.
        MainActivity.loadRecentVideos(this);
    }

    /**
     * Stores the current playback point on the file object and in AppPreferences under its path;
     * playVideo reads it back on the next play.
     */
    void saveResumePosition() {
        MediaFile mediaFile = videoList.get(position);
        mediaFile.setResumePosition(videoView.getCurrentPosition());
        AppPreferences.setResumePositionByPath(this, mediaFile);
    }

    @Override
    public void onSwipe(int direction) {
        // direction codes of GestureDetection: 1 = up, 2 = down, 3 = right, 4 = left
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Up raises and down lowers the media stream one step, and FLAG_SHOW_UI shows the system
        // volume panel.
        if (direction == 1 || direction == 2) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    direction == 1 ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        } else if (direction == 4 && position < videoList.size() - 1 || direction == 3 && position > 0) {
            // Saved before the index changes, so the resume point belongs to the outgoing video.
            saveResumePosition();
            position += direction == 4 ? 1 : -1;
            playVideo();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // GestureDetection sends a confirmed single tap back here with its own action code.
        if (event.getAction() == GestureDetection.ACTION_FAKE) {
            mediaController.show();
            return true;
        }
        // Every other event reaches the detector first and then normal dispatch, so the views
        // still get their touches.
        gestureDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on pause keeps the place when the user leaves the player or the screen goes off.
        saveResumePosition();
    }
}
