/*
 * Loads every row of one media store table when the screen opens, groups the files by the folder
 * that holds them, and then filters them by file name as the user types in the toolbar search
 * field. setMediaFolderData fills mediaFilesWithFolders and the static mediaFolders side by side,
 * so list k of the first always belongs to folder k of the second. Each query change rebuilds
 * filteredMediaFiles, which the adapter wraps, and stamps each match with its folder and file
 * index. A tap uses those indexes to hand the player the whole folder list and the position in it.
 * Collapsing the search field finishes the activity.
 */
package com.veltetor.josephvideoplayer.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import com.veltetor.josephvideoplayer.R;
import com.veltetor.josephvideoplayer.data.MediaFile;
import com.veltetor.josephvideoplayer.data.MediaFolder;
import com.veltetor.josephvideoplayer.view_controllers.VideoListAdapter;

import java.util.ArrayList;

public class VideoSearchResultsActivity extends AppCompatActivity {

    /**
     * Static and replaced on each setMediaFolderData call. It holds one entry per distinct folder
     * path, in the order the cursor first reaches each folder.
     */
    public static ArrayList<MediaFolder> mediaFolders;
    TextView emptyResultTv;
    /**
     * The adapter is built over this very list object, so searches clear and refill it in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    ArrayList<MediaFile> filteredMediaFiles = new ArrayList<>();
    /**
     * Outer index is the folder index shared with mediaFolders; each inner list keeps that
     * folder's files in cursor order.
     */
    ArrayList<ArrayList<MediaFile>> mediaFilesWithFolders = new ArrayList<>();
    ArrayAdapter<MediaFile> videoListAdapter = null;
    SearchView searchView;
    Toolbar myToolbar;
    ListView videoListView;
    /**
     * Number of rows the query returned, or 0 when the query gave no cursor; setMediaFolderData
     * skips grouping when it is 0.
     */
    int count;
    private Cursor mediaCursor;
    /**
     * The media store table searched and the screen that plays a match. MusicSearchResultsActivity
     * sets them for audio.
     */
    protected Uri mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    protected String[] mediaColumns = new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION};
    protected Class<?> playerClass = VideoViewActivity.class;

    /**
     * position is a row of filteredMediaFiles, and the file and folder indexes were stamped by the
     * last query change. The player therefore gets the full folder list plus the file's place in
     * it, not just the single match.
     */
    public AdapterView.OnItemClickListener videogridlistener = (parent, v, position, id) -> {
        Intent intent = new Intent(VideoSearchResultsActivity.this, playerClass);
        intent.putExtra("ITEM_POSITION", filteredMediaFiles.get(position).getFileIndex());
        intent.putExtra("FOLDER_ITEMS", mediaFilesWithFolders.get(filteredMediaFiles.get(position).getFolderIndex()));
        startActivityForResult(intent, 100);
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_results);

        videoListView = findViewById(R.id.PhoneVideoList);
        emptyResultTv = findViewById(R.id.empty_message);
        // The folder lists must exist before the menu's search listener starts filtering them.
        init_phone_video_grid();
        setUpActionBar();

    }


    /**
     * Shows the toolbar with an up arrow tinted white and no title; the arrow's tap reaches
     * onOptionsItemSelected as android.R.id.home.
     */
    public void setUpActionBar() {
        myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        myToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        Drawable backArrow = getResources().getDrawable(R.drawable.back);
        backArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(backArrow);


    }

    private void init_phone_video_grid() {
        System.gc();

        // mediaColumns are the columns that setMediaFolderData reads by name. If one is dropped,
        // getColumnIndex returns -1 for it. There is no selection, so every row is returned.
        mediaCursor = managedQuery(mediaUri, mediaColumns, null, null, null);

        count = mediaCursor != null ? mediaCursor.getCount() : 0;

        setMediaFolderData();
    }

    private void setMediaFolderData() {
        mediaFilesWithFolders = new ArrayList<>();
        mediaFolders = new ArrayList<>();
        // A null or empty cursor leaves both lists empty, so every search then shows the empty
        // message.
        if (mediaCursor != null && count > 0) {
            boolean isFolderExists;
            int folderIndex = 0;
            int fileIndex;
            // A fresh cursor sits before its first row, so this loop visits each row once.
            while (mediaCursor.moveToNext()) {
                isFolderExists = false;
                MediaFolder mediaFolder = new MediaFolder();
                MediaFile mediaFile = new MediaFile();
                String filePath = mediaCursor.getString(mediaCursor.getColumnIndex(MediaStore.Video.Media.DATA));
                String fileName = mediaCursor.getString(mediaCursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));

                mediaFile.setId(mediaCursor.getInt(mediaCursor.getColumnIndex(MediaStore.Video.Media._ID)));
                mediaFile.setSize(mediaCursor.getLong(mediaCursor.getColumnIndex(MediaStore.Video.Media.SIZE)));
                mediaFile.setDuration(mediaCursor.getInt(mediaCursor.getColumnIndex(MediaStore.Video.Media.DURATION)));
                mediaFile.setFileName(fileName);
                mediaFile.setPath(filePath);
                // ARTIST is read only when the projection has it, as getColumnIndex gives -1
                // otherwise; a projection with ARTIST must also carry ALBUM.
                if (mediaCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST) >= 0) {
                    mediaFile.setArtist(mediaCursor.getString(mediaCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
                    mediaFile.setAlbum(mediaCursor.getString(mediaCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
                }
                // The folder path is the file path with "/" plus the file name removed, and its
                // display name is the part after the last slash. For example
                // "/storage/emulated/0/Movies/clip.mp4" named "clip.mp4" gives
                // "/storage/emulated/0/Movies" and "Movies".
                mediaFolder.setPath(filePath.replace("/" + fileName, ""));
                mediaFile.setFolderPath(mediaFolder.getPath());
                mediaFolder.setDisplayName(mediaFolder.getPath().substring(mediaFolder.getPath().lastIndexOf("/") + 1));
                mediaFile.setFolderName(mediaFolder.getDisplayName());
                // fileIndex counts the folders already scanned, so on a match it is that folder's
                // index in both mediaFolders and mediaFilesWithFolders.
                fileIndex = 0;
                for (MediaFolder eachFolder : mediaFolders) {
                    if (eachFolder.getPath().equals(mediaFolder.getPath())) {
                        isFolderExists = true;
                        eachFolder.setNumberOfMediaFiles(eachFolder.getNumberOfMediaFiles() + 1);
                        eachFolder.setMediaSize(eachFolder.getMediaSize() + mediaFile.getSize());
                        eachFolder.setMediaDuration(eachFolder.getMediaDuration() + mediaFile.getDuration());
                        mediaFilesWithFolders.get(fileIndex).add(mediaFile);
                        break;
                    }
                    fileIndex++;
                }

                // A new path adds its list at folderIndex, which equals the size of mediaFolders
                // before the add, keeping the two lists aligned.
                if (!isFolderExists) {
                    mediaFilesWithFolders.add(new ArrayList<>());
                    mediaFilesWithFolders.get(folderIndex).add(mediaFile);

                    folderIndex++;

                    // A new folder's size and duration start from MediaFolder's defaults plus this
                    // first file.
                    mediaFolder.setMediaSize(mediaFolder.getMediaSize() + mediaFile.getSize());
                    mediaFolder.setMediaDuration(mediaFolder.getMediaDuration() + mediaFile.getDuration());
                    mediaFolders.add(mediaFolder);
                }
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.action_search);
        // Expanding the item at once opens the search field with focus, so the user can type
        // without tapping the search icon.
        menuItem.expandActionView();
        searchView = (SearchView) menuItem.getActionView();
        searchView.setFocusable(true);
        searchView.setIconified(false);
        searchView.requestFocusFromTouch();
        searchView.setActivated(true);
        searchView.setBackgroundColor(getResources().getColor(R.color.white));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                filteredMediaFiles.clear();
                // Leading and trailing spaces are dropped, so a query of only spaces counts as
                // empty and shows the empty message.
                s = s.trim();
                if (!s.isEmpty()) {
                    for (int i = 0; i < mediaFilesWithFolders.size(); i++) {
                        for (int j = 0; j < mediaFilesWithFolders.get(i).size(); j++) {
                            // Case-insensitive substring match on the file name; for example the
                            // query "Cat" matches "my_cat.mp4".
                            if (mediaFilesWithFolders.get(i).get(j).getFileName().toLowerCase().contains(s.toLowerCase())) {
                                // The indexes are written onto the shared MediaFile objects and
                                // overwritten by each search; the click listener reads them.
                                mediaFilesWithFolders.get(i).get(j).setFolderIndex(i);
                                mediaFilesWithFolders.get(i).get(j).setFileIndex(j);
                                filteredMediaFiles.add(mediaFilesWithFolders.get(i).get(j));
                            }
                        }
                    }
                    if (filteredMediaFiles.size() > 0) {
                        // The adapter and click listener are set up on the first non-empty result
                        // only; later results just tell the adapter its list changed.
                        if (videoListAdapter == null) {
                            videoListAdapter = createAdapter();
                            videoListView.setAdapter(videoListAdapter);
                            videoListView.setOnItemClickListener(videogridlistener);
                        } else {
                            videoListAdapter.notifyDataSetChanged();
                        }
                        videoListView.setVisibility(View.VISIBLE);
                        emptyResultTv.setVisibility(View.GONE);
                    } else {
                        // The list was cleared above, so this notify empties the rows that are
                        // hidden next.
                        if (videoListAdapter != null) {
                            videoListAdapter.notifyDataSetChanged();
                        }

                        videoListView.setVisibility(View.GONE);
                        emptyResultTv.setVisibility(View.VISIBLE);
                        Toast.makeText(VideoSearchResultsActivity.this, "Nothing", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (videoListAdapter != null) {
                        videoListAdapter.notifyDataSetChanged();
                    }

                    emptyResultTv.setVisibility(View.VISIBLE);
                    videoListView.setVisibility(View.GONE);
                }
                // Returning false leaves the SearchView's default handling of the query in place.
                return false;
            }
        });

        MenuItemCompat.setOnActionExpandListener(menuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Closing the search field closes this whole screen.
                VideoSearchResultsActivity.this.finish();
                return true;
            }
        });
        return true;
    }

    /**
     * Overridable factory for the result rows; whatever it returns must wrap filteredMediaFiles,
     * because searches refill that list in place.
     */
    protected ArrayAdapter<MediaFile> createAdapter() {
        return new VideoListAdapter(this, R.layout.video_list_item, filteredMediaFiles);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The search item only shows a short toast when selected as a menu item.
            case R.id.action_search:
                Toast.makeText(getApplicationContext(), "Search", Toast.LENGTH_SHORT).show();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
