/*
 * Lists every video the media store knows on external storage and shows it in a ListView through
 * VideoListAdapter. onCreate sets up the toolbar, then queries the store; each row becomes a
 * MediaFile in videoList, which the adapter, the click handlers and the rename and delete actions
 * all share. A tap opens VideoViewActivity with the whole list and the tapped index, and a long
 * press opens a three-option menu for properties, rename or delete. Rename and delete change
 * videoList in place and notify the adapter rather than querying again.
 */
package com.veltetor.josephvideoplayer.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.veltetor.josephvideoplayer.R;
import com.veltetor.josephvideoplayer.data.MediaFile;
import com.veltetor.josephvideoplayer.data.PropertiesModel;
import com.veltetor.josephvideoplayer.dialogs.MediaFilePropertiesDialog;
import com.veltetor.josephvideoplayer.helperClasses.FileDataHelper;
import com.veltetor.josephvideoplayer.view_controllers.VideoListAdapter;

import java.io.File;
import java.util.ArrayList;

public class AllVideoListActivity extends AppCompatActivity {

    Toolbar myToolbar;
    VideoListAdapter videoListAdapter;
    ListView videoListView;
    /**
     * count is the row count of the cursor, and 0 when the query gives no cursor; resumePosition
     * is the first visible row, saved before a rename or delete, and is only applied when
     * init_phone_video_grid runs.
     */
    int count = 0, resumePosition = 0;
    private Cursor videocursor;

    /**
     * Returning true consumes the long press, so the item click listener does not also fire for
     * it.
     */
    private final AdapterView.OnItemLongClickListener onItemLongClickListener = (adapterView, view, i, l) -> {
        showCustomPopUpMenu(view, i);
        return true;
    };

    ArrayList<MediaFile> videoList = new ArrayList<>();

    /**
     * Request code 100 is the one onActivityResult checks.
     */
    private final AdapterView.OnItemClickListener videogridlistener = (parent, v, position1, id) -> {
        Intent positionVid = new Intent(AllVideoListActivity.this, VideoViewActivity.class);
        positionVid.putExtra("ITEM_POSITION", position1);
        positionVid.putExtra("FOLDER_ITEMS", videoList);
        startActivityForResult(positionVid, 100);

    };

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // activity_video_list holds PhoneVideoList as a RecyclerView; this screen needs a ListView.
        setContentView(R.layout.activity_search_results);
        // Must run first: it assigns myToolbar, which the next line uses.
        setUpActionBar();
        myToolbar.setTitle("All Videos");
        videoListView = findViewById(R.id.PhoneVideoList);
        // Needs videoListView to be found first, because it sets the adapter and listeners on it.
        init_phone_video_grid();

    }

    private void setMediaFolderData() {
        // A fresh list replaces the old one; when there are no rows it stays empty, and the caller
        // then closes the screen.
        videoList = new ArrayList<>();

        if (videocursor != null && count > 0) {
            while (videocursor.moveToNext()) {
                MediaFile mediaFile = new MediaFile();
                // The columns read here must be in the projection built in init_phone_video_grid;
                // getColumnIndex returns -1 for any other column.
                String filePath = videocursor.getString(videocursor.getColumnIndex(MediaStore.Video.Media.DATA));
                String fileName = videocursor.getString(videocursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));

                mediaFile.setId(videocursor.getInt(videocursor.getColumnIndex(MediaStore.Video.Media._ID)));
                mediaFile.setSize(videocursor.getLong(videocursor.getColumnIndex(MediaStore.Video.Media.SIZE)));
                mediaFile.setDuration(videocursor.getInt(videocursor.getColumnIndex(MediaStore.Video.Media.DURATION)));
                mediaFile.setFileName(fileName);
                mediaFile.setPath(filePath);

                // Strips "/" plus the file name to get the folder path;
                // "/storage/emulated/0/Movies/a.mp4" with name "a.mp4" gives
                // "/storage/emulated/0/Movies", and the next line makes the folder name "Movies".
                filePath = filePath.replace("/" + fileName, "");
                mediaFile.setFolderPath(filePath);
                mediaFile.setFolderName(mediaFile.getFolderPath().substring(mediaFile.getFolderPath().lastIndexOf("/") + 1));
                videoList.add(mediaFile);
            }
        }
    }

    public void setUpActionBar() {
        myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void init_phone_video_grid() {
        System.gc();
        // Exactly the five columns setMediaFolderData reads.
        String[] proj = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DURATION};
        videocursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);
        count = videocursor != null ? videocursor.getCount() : 0;

        setMediaFolderData();
        // With no videos the screen reports RESULT_OK and closes at once, and returns before any
        // adapter is built.
        if (videoList.size() <= 0) {
            setResult(RESULT_OK);
            onBackPressed();
            return;
        }
        videoListAdapter = new VideoListAdapter(AllVideoListActivity.this, R.layout.video_list_item, videoList);
        videoListView.setAdapter(videoListAdapter);
        videoListView.setOnItemClickListener(videogridlistener);
        videoListView.setOnItemLongClickListener(onItemLongClickListener);
        // A saved position of 0 or one past the end of the list leaves the list at the top.
        if (resumePosition > 0 && resumePosition < videoList.size()) {
            videoListView.setSelection(resumePosition);
        }
    }

    public void showCustomPopUpMenu(View view, int position) {
        FileDataHelper fileDataHelper = new FileDataHelper();
        ListPopupWindow listPopupWindow = fileDataHelper.createFileSelectionOptions(this, view);

        // The item is fetched when the menu opens, so the actions below work on that MediaFile
        // even if the list changes while the menu is shown.
        MediaFile file = videoList.get(position);

        listPopupWindow.setOnItemClickListener((adapterView, view1, i, l) -> {

            // The index is the row picked in the popup: 0 shows properties, 1 renames, 2 deletes;
            // any other index only dismisses the menu.
            switch (i) {
                case 0:
                    showProperties(file);
                    break;
                case 1:
                    // When permission is missing, a request is raised and the action is dropped;
                    // onRequestPermissionsResult only calls super, so the user must pick the
                    // option again once it is granted.
                    if (isStoragePermissionGranted()) {
                        renameDialog(file, position);
                    }
                    break;
                case 2:
                    if (isStoragePermissionGranted()) {
                        confirmDelete(file).show();
                    }
                    break;
            }

            listPopupWindow.dismiss();
        });

        listPopupWindow.show();

    }

    @SuppressWarnings("deprecation")
    public void showProperties(MediaFile mediaFile) {

        PropertiesModel properties = new PropertiesModel();

        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        // A file that was moved or can't be read still shows its properties, without a resolution.
        try {
            metaRetriever.setDataSource(mediaFile.getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String height = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        String width = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        // Width comes first, so a 1920 by 1080 video reads "1920 x 1080".
        properties.setResolution(width + " x " + height);
        try {
            metaRetriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }

        properties.setFileName(mediaFile.getFileName());
        properties.setLocation(mediaFile.getPath());
        properties.setDuration(FileDataHelper.getFileDurationFormated(mediaFile.getDuration()));
        properties.setSize(FileDataHelper.getFileSize(mediaFile.getSize()));

        // The dialog is built from the gathered properties and the instance is not kept.
        new MediaFilePropertiesDialog(this, properties);
    }

    public boolean isStoragePermissionGranted() {
        // Below API 23 storage permission is granted at install time, so no runtime check is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void renameDialog(MediaFile mediaFile, int position) {
        final EditText input = new EditText(this);
        String name = mediaFile.getFileName();
        // Everything after the last dot, if there is one, is kept out of the editable text.
        if (name.contains(".")) {
            name = name.substring(0, name.lastIndexOf('.'));
        }
        FileDataHelper fileDataHelper = new FileDataHelper();
        final AlertDialog dialog = fileDataHelper.createRenameDialog(this, name, input);

        // A copy of the base name that the click lambda can capture, since name is reassigned
        // above.
        String finalName = name;
        // Puts the cursor after the prefilled base name.
        input.setSelection(input.getText().length());
        dialog.show();
        // The button only exists after show(); replacing its listener keeps the dialog open on bad
        // input, where the default listener would close it.
        Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        b.setOnClickListener(view -> {
            boolean wantToCloseDialog = false;
            String newName = input.getText().toString().trim();
            File from = new File(mediaFile.getFolderPath(), mediaFile.getFileName());
            from.setWritable(true);
            // Keeps the old extension: "clip.mp4" has base "clip", so substring(4) is ".mp4", and
            // input "trip" gives "trip.mp4"; a name without a dot adds nothing.
            File to = new File(mediaFile.getFolderPath(), newName + mediaFile.getFileName().substring(finalName.length()));

            // Checked in order: empty, unchanged (just closes), target already exists, then the
            // rename itself, whose failure shows "Invalid format".
            if (newName.isEmpty()) {
                input.setError("Invalid input");
            } else if (newName.equals(finalName)) {
                wantToCloseDialog = true;

            } else if (to.exists()) {
                input.setError("File name already exists");
            } else if (from.renameTo(to)) {
                videoList.get(position).setFileName(to.getName());
                videoList.get(position).setPath(to.getPath());
                resumePosition = videoListView.getFirstVisiblePosition();
                // Both paths are sent to the media scanner, so the store rescans the old location
                // and the new one.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(from)));
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(to)));
                videoListAdapter.notifyDataSetChanged();
                Toast.makeText(this, "Renamed file to: " + newName, Toast.LENGTH_SHORT).show();
                wantToCloseDialog = true;
            } else {
                input.setError("Invalid format");
            }
            if (wantToCloseDialog)
                dialog.dismiss();
        });

    }

    public AlertDialog confirmDelete(MediaFile mediaFile) {
        return new AlertDialog.Builder(this)
                .setTitle("Delete")
                .setMessage("Do you want to delete following josephvideoplayer?\n " + mediaFile.getFileName())
                .setPositiveButton("Delete", (dialog, which) -> {
                    resumePosition = videoListView.getFirstVisiblePosition();
                    // Deletes the store row whose DATA column equals this file's path; the result
                    // is the number of rows removed.
                    int deletedRow = getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Video.Media.DATA + "=?",
                            new String[]{mediaFile.getPath()});

                    // The list changes only when a row was removed; remove() finds the element
                    // because mediaFile is the same object taken from videoList.
                    if (deletedRow > 0) {
                        videoList.remove(mediaFile);
                        videoListAdapter.notifyDataSetChanged();
                        Toast.makeText(AllVideoListActivity.this, "Deleted: " + mediaFile.getFileName(), Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
                })
                .setNegativeButton("cancel", (dialog, which) -> dialog.dismiss())
                .create();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the player's request is handled; on RESULT_OK the whole task goes to the background
        // instead of this screen finishing.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                moveTaskToBack(true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves like the back key.
        if (id == android.R.id.home) {
            onBackPressed();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Also reached from init_phone_video_grid when the list is empty, so that path ends the
        // activity too.
        finish();
        super.onBackPressed();
    }
}
