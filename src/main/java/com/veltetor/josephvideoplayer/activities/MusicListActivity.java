/*
 * Shows the audio files of one folder, received in the FOLDER_ITEMS extra, in a list under a
 * toolbar titled with the folder name and a home arrow. Tapping a row starts MusicPlayerActivity
 * with the whole list and the tapped position. An empty list sets RESULT_OK and closes at once,
 * which tells FolderListActivity to rebuild its folders.
 */
package com.veltetor.josephvideoplayer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.veltetor.josephvideoplayer.R;
import com.veltetor.josephvideoplayer.data.MediaFile;
import com.veltetor.josephvideoplayer.view_controllers.MusicListAdapter;

import java.util.ArrayList;

public class MusicListActivity extends AppCompatActivity{


    ListView musicListView;
    MusicListAdapter musicListAdapter;

    /**
     * Replaced in onCreate by the list from the extra.
     */
    ArrayList<MediaFile> audioList = new ArrayList<>();
    String FolderName;
    Toolbar myToolbar;
    Bundle getBundle;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_list);
        setUpActionBar();

        getBundle = getIntent().getExtras();
        // The extra is the folder's list that FolderListActivity put under FOLDER_ITEMS; the cast
        // is unchecked.
        audioList = (ArrayList<MediaFile>) getIntent().getSerializableExtra("FOLDER_ITEMS");
        // The title comes from the first item's folder name; an empty list closes the screen.
        FolderName = audioList.isEmpty() ? "" : audioList.get(0).getFolderName();
        myToolbar.setTitle(FolderName);


        musicListView = findViewById(R.id.phone_music_list_1);
        musicListView.setVisibility(View.VISIBLE);
        // Runs after the list view is found, because it sets that view's adapter.
        init_phone_music_grid();

    }
    public void setUpActionBar() {

        myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * @category My Private methods
     */
    private void init_phone_music_grid() {

        System.gc();
        if (audioList.size() > 0) {
            musicListAdapter = new MusicListAdapter(this, R.layout.music_list_item, audioList);
            musicListView.setAdapter(musicListAdapter);
            musicListView.setOnItemClickListener(musicgridlistener);
        } else {
            // RESULT_OK goes back to FolderListActivity, which started this screen with code 1002
            // and rebuilds its folder lists on that result.
            setResult(RESULT_OK);
            onBackPressed();
        }

    }

    /**
     * Sends the whole folder list along with the tapped index, so the player receives both the
     * chosen file and the rest of its folder.
     */
    private AdapterView.OnItemClickListener musicgridlistener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            Intent playIntent = new Intent(getApplicationContext(), MusicPlayerActivity.class);

            playIntent.putExtra("ITEM_POSITION", position);
            playIntent.putExtra("FOLDER_ITEMS", audioList);

            startActivityForResult(playIntent, 100);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the folder title on each resume, for example after returning from the player.
        myToolbar.setTitle(FolderName);
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * The home arrow acts like Back; any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            this.onBackPressed();
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

}
