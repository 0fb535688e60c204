/*
 * The launcher activity shows a horizontal strip of recently played videos above a fragment
 * container, and four tab buttons swap the video, folder, audio and home fragments into that
 * container. The recent strip reads from a static list that loadRecentVideos refills from
 * DatabaseHelper. The player and delete screens call it too, so the list can change while this
 * activity is in the background. List fragments start the contextual bar through setActionMode.
 * Its callback sends share and delete to whichever fragment is in the container at that moment.
 * Switching tabs finishes the bar first, so a selection never carries over to the next screen.
 */
package com.veltetor.josephvideoplayer.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltetor.josephvideoplayer.R;
import com.veltetor.josephvideoplayer.activities.adapters.RecentAdapter;
import com.veltetor.josephvideoplayer.activities.fragments.AllAudiosFragment;
import com.veltetor.josephvideoplayer.activities.fragments.AllFoldersFragment;
import com.veltetor.josephvideoplayer.activities.fragments.AllVideosFragment;
import com.veltetor.josephvideoplayer.data.MediaFile;
import com.veltetor.josephvideoplayer.utils.AdManager;
import com.veltetor.josephvideoplayer.utils.AppConstants;
import com.veltetor.josephvideoplayer.utils.DatabaseHelper;

import java.util.ArrayList;

/**
 * The launcher: the recent videos above the list screens, one tap away each. Back opens the exit
 * screen.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Static so that DatabaseHelper.checkDeletePath can drop a deleted video from the shown list.
     */
    public static RecentAdapter recentAdapter;
    /**
     * One list object for the whole process: loadRecentVideos clears and refills it in place, so
     * every adapter built on it in onResume sees the new rows after notifyDataSetChanged.
     */
    static final ArrayList<MediaFile> recentVideos = new ArrayList<>();
    /**
     * Null whenever no contextual bar is showing; setActionMode and showFragment test it before
     * starting or finishing one.
     */
    public ActionMode actionMode;
    Toolbar myToolbar;
    RecyclerView recentListView;

    /**
     * Contextual action bar for the selection in the shown list. Closing it clears the selection
     * and lets a later long press start it again.
     */
    public ActionMode.Callback actionCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // The inflated menu supplies the share and delete items that onActionItemClicked
            // matches by id.
            mode.getMenuInflater().inflate(R.menu.videos_multiselection_light_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False tells the framework the menu was not changed, since the items never vary with
            // the selection.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Looked up on every click, so the action reaches the list now shown; the folder and
            // home fragments get neither share nor delete.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (item.getItemId() == R.id.action_share) {
                if (fragment instanceof AllVideosFragment) {
                    ((AllVideosFragment) fragment).sendSelected();
                } else if (fragment instanceof AllAudiosFragment) {
                    ((AllAudiosFragment) fragment).sendSelected();
                }
            } else if (item.getItemId() == R.id.action_delete) {
                if (fragment instanceof AllVideosFragment) {
                    ((AllVideosFragment) fragment).deleteSelected();
                } else if (fragment instanceof AllAudiosFragment) {
                    ((AllAudiosFragment) fragment).deleteSelected();
                }
            }
            // Every item, handled or not, returns false.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Undoes the hiding done in setActionMode, so the toolbar returns however the bar was
            // closed.
            myToolbar.setVisibility(View.VISIBLE);
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment instanceof AllVideosFragment) {
                ((AllVideosFragment) fragment).deselectAll();
            } else if (fragment instanceof AllAudiosFragment) {
                ((AllAudiosFragment) fragment).deselectAll();
            }
            actionMode = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        AdManager.initInter(this);
        recentListView = findViewById(R.id.recent_list);
        // Horizontal, so the recent videos scroll sideways in one row.
        recentListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // The runtime check exists only from API 23 on; older devices grant the storage permission
        // at install, so no request is made there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }

        findViewById(R.id.tab_videos).setOnClickListener(v -> showFragment(new AllVideosFragment()));
        findViewById(R.id.tab_folders).setOnClickListener(v -> showFragment(new AllFoldersFragment()));
        findViewById(R.id.tab_audios).setOnClickListener(v -> showFragment(new AllAudiosFragment()));
        findViewById(R.id.tab_home).setOnClickListener(v -> showFragment(new MainFragment()));
        // After a recreation the fragment manager restores the fragment that was shown, so the
        // default videos screen is added only on a first start, avoiding a second replace over the
        // restored one.
        if (savedInstanceState == null) {
            showFragment(new AllVideosFragment());
        }
    }

    /**
     * Finishing the bar before the replace clears the outgoing list's selection and leaves
     * actionMode null for the new screen.
     */
    void showFragment(Fragment fragment) {
        if (actionMode != null) {
            actionMode.finish();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    /**
     * The null guard keeps repeated long presses from stacking bars. The toolbar is hidden so the
     * contextual bar takes its place.
     */
    public void setActionMode() {
        if (actionMode == null) {
            actionMode = startActionMode(actionCallback);
            myToolbar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The shown screen's list is the one that DatabaseHelper.checkDeletePath updates.
        recentAdapter = new RecentAdapter(this, recentVideos, position -> {
            // A tap on the strip opens the player with the tapped index and a copy of the recent
            // list. VideoViewActivity reads that copy as FOLDER_ITEMS, so swipes move through the
            // recent videos.
            Intent intent = new Intent(this, VideoViewActivity.class);
            intent.putExtra(AppConstants.INTENT_ITEM_POSITION, position);
            intent.putExtra(AppConstants.INTENT_FOLDER_ITEMS, new ArrayList<>(recentVideos));
            startActivity(intent);
        });
        // The adapter is attached before the load, so the notifyDataSetChanged inside
        // loadRecentVideos reaches this new adapter.
        recentListView.setAdapter(recentAdapter);
        loadRecentVideos(this);
    }

    /**
     * Loads the three newest played videos into the recent list. The player calls it after
     * recording a video and the delete screens after a delete, so the list matches the table.
     */
    public static void loadRecentVideos(Context context) {
        // Clearing first means the list holds only what getAllData returns now, with no duplicates
        // from an earlier load.
        recentVideos.clear();
        recentVideos.addAll(new DatabaseHelper(context).getAllData());
        // The static adapter is null until the first onResume; the player can call this before
        // that, and then only the list is refilled.
        if (recentAdapter != null) {
            recentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_video_folders) {
            // FolderListActivity reads MEDIA_TYPE from the extras; without it, it lists video folders.
            startActivity(new Intent(this, FolderListActivity.class).putExtras(new Bundle()));
        } else if (id == R.id.action_audio_folders) {
            startActivity(new Intent(this, FolderListActivity.class).putExtra(AppConstants.INTENT_MEDIA_TYPE, "audio"));
        } else if (id == R.id.action_search) {
            startActivity(new Intent(this, VideoSearchResultsActivity.class));
        } else if (id == R.id.action_all_videos) {
            startActivity(new Intent(this, AllVideoListActivity.class));
        } else {
            // Ids not matched above go to the default handling, whose result is returned.
            return super.onOptionsItemSelected(item);
        }
        // Each of the four handled items reports itself consumed.
        return true;
    }

    @Override
    public void onBackPressed() {
        // super is not called, so this activity is not finished and stays under the exit screen on
        // the back stack.
        startActivity(new Intent(this, ThankyouActivity.class));
    }
}
