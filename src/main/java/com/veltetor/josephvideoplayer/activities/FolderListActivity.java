/*
 * Lists the device's video or audio folders from a MediaStore query, grouping each returned file
 * under the directory part of its path, and lets the user open, rename, delete or inspect a
 * folder. On each resume, initListView picks the video or audio query from the MEDIA_TYPE extra.
 * setMediaFolderData then rebuilds the two static lists mediaFolders and mediaFiles, which stay
 * index-aligned so that folder i's files are mediaFiles.get(i). Taps pass that file list to a list
 * screen, and long presses open an options popup; rename and delete edit the same lists before
 * refreshing the adapter. resumePosition carries the first visible row across rebuilds.
 */
package com.veltetor.josephvideoplayer.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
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
import com.veltetor.josephvideoplayer.data.MediaFolder;
import com.veltetor.josephvideoplayer.dialogs.MediaFolderPropertiesDialog;
import com.veltetor.josephvideoplayer.helperClasses.FileDataHelper;
import com.veltetor.josephvideoplayer.view_controllers.FolderAdapter;

import java.io.File;
import java.util.ArrayList;

public class FolderListActivity extends AppCompatActivity {


    /**
     * Result of the current media query. It is opened and closed within one init_phone_*_grid
     * call, and setMediaFolderData reads it in between.
     */
    private Cursor mediaCursor;

    /**
     * Public static and replaced by a new list on each rebuild; entry i describes the folder whose
     * files are in mediaFiles.get(i).
     */
    public static ArrayList<MediaFolder> mediaFolders;
    /**
     * Per-folder file lists, parallel to mediaFolders. Each inner list is in cursor order, and a
     * file's fileIndex is its place in that list.
     */
    public static ArrayList<ArrayList<MediaFile>> mediaFiles = new ArrayList<>();
    /**
     * count holds the row count of the last query. resumePosition is the first visible row saved
     * before a rebuild; it is restored only when it lies between 1 and the folder count minus 1.
     */
    int count, resumePosition;
    FolderAdapter folderAdapter;
    /**
     * Holds the MEDIA_TYPE extra. initListView and setMediaFolderData treat a value containing
     * "josephvideoplayer" (also the default) as video and anything else as audio, while the click
     * and search handlers test for "audio".
     */
    String folderType;
    ListView folderListView;
    Toolbar myToolbar;
    Bundle getBundle;

    /**
     * Opens the tapped folder by sending its file list to VideoListActivity, or to
     * MusicListActivity for audio. Request code 1002 lets onActivityResult rebuild the lists when
     * that screen returns RESULT_OK.
     */
    private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(FolderListActivity.this, VideoListActivity.class);

            if (folderType.contains("audio")) {
                intent = new Intent(FolderListActivity.this, MusicListActivity.class);
            }
            // The row position is also the mediaFiles index, because the adapter is built on
            // mediaFolders in the same order.
            intent.putExtra("FOLDER_ITEMS", mediaFiles.get(position));
            startActivityForResult(intent, 1002);
        }
    };

    /**
     * Returning true consumes the long press, so the plain click listener does not also fire for
     * it.
     */
    private final AdapterView.OnItemLongClickListener onItemLongClickListener = (parent, view, position, id) -> {
        showCustomPopUpMenu(view, position);
        return true;
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_list);
        resumePosition = 0;
        setUpActionBar();
        getBundle = this.getIntent().getExtras();
        folderType = getBundle.getString("MEDIA_TYPE", "josephvideoplayer");
        folderListView = findViewById(R.id.folderListView);

    }

    /**
     * Shows the options popup anchored to the pressed row and maps the chosen entry by its index.
     * Rename and delete run only if write permission is already granted; otherwise a permission
     * request starts and the action is dropped until the user picks it again.
     */
    public void showCustomPopUpMenu(View view, int position) {

        FileDataHelper fileDataHelper = new FileDataHelper();
        ListPopupWindow listPopupWindow = fileDataHelper.createFileSelectionOptions(FolderListActivity.this, view);
        // Captured before the popup shows so the handler acts on the pressed folder; position1
        // inside the handler is the menu row, not the folder row.
        MediaFolder mediaFolder = mediaFolders.get(position);

        listPopupWindow.setOnItemClickListener((parent, view1, position1, id) -> {

            // 0 = properties, 1 = rename, 2 = delete
            switch (position1) {
                case 0:
                    showProperties(mediaFolder);
                    break;
                case 1:
                    if (isStoragePermissionGranted()) {
                        renameDialog(mediaFolder, position);
                    }
                    break;
                case 2:
                    if (isStoragePermissionGranted()) {
                        confirmDelete(mediaFolder).show();
                    }
                    break;
            }
            listPopupWindow.dismiss();
        });
        listPopupWindow.show();
    }

    /**
     * Shows a rename dialog prefilled with the folder name and replaces its positive button's
     * listener, so that bad input keeps the dialog open. On success, the directory is renamed on
     * disk and scanner broadcasts go out for the old and new paths. The in-memory folder and its
     * files are updated in place rather than queried again.
     */
    public void renameDialog(MediaFolder mediaFolder, int position) {

        EditText editText = new EditText(this);
        // Parent directory of the folder; for example, "/storage/emulated/0/Movies/Trips" gives
        // "/storage/emulated/0/Movies", and the renamed folder stays under it.
        String oldParentPath = mediaFolder.getPath().substring(0, mediaFolder.getPath().lastIndexOf("/"));

        FileDataHelper fileDataHelper = new FileDataHelper();
        AlertDialog myDialog = fileDataHelper.createRenameDialog(this, mediaFolder.getDisplayName(), editText);

        // show() comes first because getButton returns the dialog's button only after the dialog
        // is created; setSelection then puts the cursor after the prefilled name.
        myDialog.show();
        editText.setSelection(editText.getText().length());

        Button okButton = myDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Setting the listener on the shown button instead of through the builder stops the dialog
        // from closing by itself; closeDialog decides when to dismiss.
        okButton.setOnClickListener(v -> {

            boolean closeDialog = true;
            String newName = editText.getText().toString().trim();

            File file = new File(oldParentPath, mediaFolder.getDisplayName()); //old file
            file.setWritable(true);
            File newFile = new File(oldParentPath, newName); //new file

            // Whitespace-only input trims to empty and is rejected. An unchanged name skips both
            // branches with closeDialog still true, so the dialog just closes.
            if (newName.isEmpty()) {
                editText.setError("Invalid input");
                closeDialog = false;

            } else if (!newName.equals(mediaFolder.getDisplayName())) {

                // An existing file or directory with the new name under the same parent blocks the
                // rename.
                if (newFile.exists()) {
                    editText.setError("File name already exists");
                    closeDialog = false;

                } else if (file.renameTo(newFile)) {

                    // Records the scroll row that setMediaFolderData restores on its next rebuild.
                    resumePosition = folderListView.getFirstVisiblePosition();

                    // broadcast to tell media service to scan old file
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    // broadcast to tell media service to scan new file
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(newFile)));

                    // Path rebuilt from the parent; for example, ".../Movies" with "Holiday" gives
                    // ".../Movies/Holiday". Each file's new path below is derived from it.
                    mediaFolder.setPath(oldParentPath + "/" + newName);
                    mediaFolder.setDisplayName(newName);

                    //rename folder content and broadcast
                    for (MediaFile mediaFile : mediaFiles.get(position)) {

                        // Sent before setPath, so this broadcast names the file's old path; the
                        // one after the updates names its new path.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(mediaFile.getPath()))));
                        mediaFile.setPath(mediaFolder.getPath() + "/" + mediaFile.getFileName());
                        mediaFile.setFolderPath(mediaFolder.getPath());
                        mediaFile.setFolderName(newName);
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(mediaFile.getPath()))));
                    }

                    // Redraws the rows from the edited objects; nothing is queried again here.
                    folderAdapter.notifyDataSetChanged();

                    Toast.makeText(FolderListActivity.this, "Renamed folder to: " + newName, Toast.LENGTH_SHORT).show();

                } else {
                    // renameTo returns false on any failure without a reason, so one generic error
                    // is shown and the dialog stays open.
                    editText.setError("Invalid format");
                    closeDialog = false;
                }
            }

            if (closeDialog){
                myDialog.dismiss();
            }

        });

    }

    /**
     * Builds the confirmation dialog without showing it; the caller calls show(). Delete removes
     * the MediaStore rows whose DATA path matches each of the folder's files, in the audio or
     * video table chosen by folderType.
     */
    public AlertDialog confirmDelete(MediaFolder mediaFolder) {

        AlertDialog myDialog = new AlertDialog.Builder(this)

                .setTitle("Delete")
                .setMessage("Do you want to delete all " + folderType + " in this folder?" + "\n " + mediaFolder.getDisplayName())

                // Set the Delete button text and its click listener
                .setPositiveButton("Delete", (dialog, whichButton) -> {

                    int numRowsDeleted = 0;
                    resumePosition = folderListView.getFirstVisiblePosition();
                    // Looked up when Delete is pressed; the same index is used for both parallel
                    // lists.
                    int position = mediaFolders.indexOf(mediaFolder);

                    for (MediaFile mediaFile : mediaFiles.get(position)) {
                        ContentResolver contentResolver = getContentResolver();

                        if (folderType.contains("audio")) {
                            // The file path goes in as a selection argument for the "=?"
                            // placeholder. delete returns the number of rows removed, which is
                            // added to the total.
                            numRowsDeleted += contentResolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                    MediaStore.Audio.Media.DATA + "=?", new String[]{mediaFile.getPath()});
                        } else {
                            numRowsDeleted += contentResolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                    MediaStore.Video.Media.DATA + "=?", new String[]{mediaFile.getPath()});
                        }

                    }

                    // numRowsDeleted sums the rows removed for all the folder's files, so the
                    // folder is removed from the lists when any of its files was deleted.
                    if (numRowsDeleted > 0) {
                        // Removed from both lists at the same index so they stay aligned.
                        mediaFiles.remove(position);
                        mediaFolders.remove(position);
                        folderAdapter.notifyDataSetChanged();
                        Toast.makeText(this, "Deleted All " + folderType + " in: " + mediaFolder.getDisplayName(), Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
                })

                // Set the Cancel button text and its click listener
                .setNegativeButton("cancel", (dialog, whichButton) -> {
                    dialog.dismiss();
                })

                .create();

        return myDialog;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only passes the result on; the action that asked for permission is not retried.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    public void showProperties(MediaFolder mediaFolder) {
        // Creates the properties dialog for the folder without keeping a reference to it.
        new MediaFolderPropertiesDialog(this, mediaFolder);
    }

    //permission checking method
    public boolean isStoragePermissionGranted() {

        // From API 23 the write permission is checked at run time. When it is missing, a request
        // with code 1 starts and false returns at once, before the user answers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                //request permission
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    /**
     * Must run after setContentView, because it finds the toolbar in that layout;
     * getSupportActionBar returns it once setSupportActionBar has run.
     */
    public void setUpActionBar() {

        myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        myToolbar.setTitleMargin(0, 0, 0, 0);
        myToolbar.setPaddingRelative(0, 0, 0, 0);
    }

    /**
     * @category My Private methods
     */
    private void init_phone_music_grid() {

        // Only a hint to the VM before new lists are built; the request may be ignored.
        System.gc();

        // Columns that setMediaFolderData reads in its audio branch; only this projection has
        // ARTIST and ALBUM.
        String[] proj = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM
        };

        // With no selection, every external audio row is returned, in the provider's default
        // order. The cursor is closed once the lists are built, as every resume queries again.
        mediaCursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                proj, null, null, null);

        // A null cursor counts as zero rows, which leads to the empty message.
        count = mediaCursor != null ? mediaCursor.getCount() : 0;

        // Must run before close(), since it reads from the cursor.
        setMediaFolderData();
        if (mediaCursor != null) {
            mediaCursor.close();
        }

    }

    /**
     * Same steps as the audio query, with video columns and no artist or album.
     */
    private void init_phone_video_grid() {
        System.gc();
        String[] proj = {MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DURATION
        };

        // With no selection, every external video row is returned in the provider's default order.
        mediaCursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                proj, null, null, null);
        count = mediaCursor != null ? mediaCursor.getCount() : 0;

        setMediaFolderData();
        if (mediaCursor != null) {
            mediaCursor.close();
        }

    }

    /**
     * Rebuilds both lists from the open cursor in one pass. A row's folder path is its DATA path
     * with "/" plus the display name removed, rows with the same folder path are merged, and
     * folders keep the order of their first file. Afterwards it binds a new adapter or shows the
     * empty message.
     */
    private void setMediaFolderData() {

        // New list objects replace the static ones, so anything still holding the old lists keeps
        // their contents.
        mediaFiles = new ArrayList<>();
        mediaFolders = new ArrayList<>();
        // Index of the next new folder; it equals mediaFolders.size(), as each new folder is
        // appended.
        int folderIndex = 0;
        if (mediaCursor != null && count > 0) {

            while (mediaCursor.moveToNext()) {
                MediaFolder folderItem = new MediaFolder();
                MediaFile mediaFile = new MediaFile();

                String filePath;
                String fileName;

                // The column names follow folderType so they match the projection that was
                // queried.
                if (folderType.contains("josephvideoplayer")) {
                    filePath = this.mediaCursor.getString(this.mediaCursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    fileName = this.mediaCursor.getString(this.mediaCursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                    mediaFile.setId(this.mediaCursor.getInt(this.mediaCursor.getColumnIndex(MediaStore.Video.Media._ID)));
                    mediaFile.setSize(this.mediaCursor.getLong(this.mediaCursor.getColumnIndex(MediaStore.Video.Media.SIZE)));
                    mediaFile.setDuration(this.mediaCursor.getInt(this.mediaCursor.getColumnIndex(MediaStore.Video.Media.DURATION)));
                } else {
                    filePath = this.mediaCursor.getString(this.mediaCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    fileName = this.mediaCursor.getString(this.mediaCursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                    mediaFile.setId(this.mediaCursor.getInt(this.mediaCursor.getColumnIndex(MediaStore.Audio.Media._ID)));
                    mediaFile.setSize(this.mediaCursor.getLong(this.mediaCursor.getColumnIndex(MediaStore.Audio.Media.SIZE)));
                    mediaFile.setDuration(this.mediaCursor.getInt(this.mediaCursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));
                    mediaFile.setArtist(this.mediaCursor.getString(this.mediaCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
                    mediaFile.setAlbum(this.mediaCursor.getString(this.mediaCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
                }

                //set file data
                mediaFile.setFileName(fileName);
                mediaFile.setPath(filePath);

                //set folder data
                folderItem.setPath(filePath.replace("/" + fileName, ""));
                // The folder path comes from removing "/" plus the name; for example,
                // "/sdcard/Music/song.mp3" with "song.mp3" gives "/sdcard/Music".
                mediaFile.setFolderPath(folderItem.getPath());
                // Display name is the last path segment; for example, "/sdcard/Music" gives
                // "Music".
                folderItem.setDisplayName(folderItem.getPath().substring(folderItem.getPath().lastIndexOf("/") + 1));
                mediaFile.setFolderName(folderItem.getDisplayName());

                boolean containsFolderName = false;
                int folderNum = 0;
                // Linear search by folder path; folderNum keeps the index, so the file goes into
                // the matching mediaFiles list.
                for (MediaFolder item : mediaFolders) {
                    if (item.getPath().equals(folderItem.getPath())) {
                        containsFolderName = true;
                        // Adds one to the existing folder's file counter and adds this file's size
                        // and duration to its running totals.
                        item.setNumberOfMediaFiles(item.getNumberOfMediaFiles() + 1);
                        item.setMediaSize(item.getMediaSize() + mediaFile.getSize());
                        item.setMediaDuration(item.getMediaDuration() + mediaFile.getDuration());
                        // The file's place in its folder's list, which VideoListActivity plays on a tap.
                        mediaFile.setFileIndex(mediaFiles.get(folderNum).size());
                        mediaFiles.get(folderNum).add(mediaFile);
                        break;
                    }
                    folderNum++;
                }

                // First file seen for this folder: a new inner list is appended at folderIndex,
                // and the folder's size and duration totals start from this file.
                if (!containsFolderName) {
                    mediaFiles.add(new ArrayList<>());
                    mediaFiles.get(folderIndex).add(mediaFile);
                    folderIndex++;
                    folderItem.setMediaSize(folderItem.getMediaSize() + mediaFile.getSize());
                    folderItem.setMediaDuration(folderItem.getMediaDuration() + mediaFile.getDuration());
                    mediaFolders.add(folderItem);
                }

            }
        }
        // With no folders, the list is hidden and the empty-message view is shown instead.
        if (mediaFolders != null && mediaFolders.size() > 0) {
            findViewById(R.id.empty_message).setVisibility(View.GONE);
            folderListView.setVisibility(View.VISIBLE);

            // A new adapter is built on every rebuild, because the lists are new objects.
            folderAdapter = new FolderAdapter(this, R.layout.folder_list_item, mediaFolders,folderType, mediaFiles);
            folderListView.setAdapter(folderAdapter);
            // Restores the saved row only when it lies inside the new list; for example, 5 with 3
            // folders leaves the list at the top.
            if (resumePosition>0 && resumePosition<mediaFolders.size()){
                folderListView.setSelection(resumePosition);
            }
            folderListView.setOnItemClickListener(onItemClickListener);
            folderListView.setOnItemLongClickListener(onItemLongClickListener);

        } else {
            folderListView.setVisibility(View.GONE);
            findViewById(R.id.empty_message).setVisibility(View.VISIBLE);
        }

    }


    /**
     * Activity Override methods
     */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.folders_menu, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    /**
     * Home goes back, and search opens the video or audio search screen chosen by folderType.
     * Network stream and view only show a toast.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {

            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_network_stream:
                Toast.makeText(getApplicationContext(), "Network Stream", Toast.LENGTH_SHORT).show();
                break;

            case R.id.action_view:
                Toast.makeText(getApplicationContext(), "View", Toast.LENGTH_SHORT).show();
                break;

            case R.id.action_more_apps:
                break;

            case R.id.action_share:
                break;

            case R.id.action_search:
                Intent i = new Intent(this, VideoSearchResultsActivity.class);
                if (folderType.contains("audio")) {
                    i = new Intent(this, MusicSearchResultsActivity.class);
                }
                startActivity(i);
                break;

            default:
                return super.onOptionsItemSelected(item);

        }

        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Rebuilds the lists on every resume, so MediaStore changes made elsewhere appear on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        initListView();
    }

    public void initListView() {

        // The toolbar title is set before the query and rebuild.
        if (folderType.contains("josephvideoplayer")) {
            myToolbar.setTitle("Video Folders");
            init_phone_video_grid();
        } else {
            myToolbar.setTitle("Audio Folders");
            init_phone_music_grid();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the scroll row so that the rebuild in onResume can restore it.
        resumePosition = folderListView.getFirstVisiblePosition();
    }

    /**
     * A RESULT_OK from the list screen under code 1002 rebuilds the lists at once; onResume runs
     * after this and rebuilds them again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1002 && resultCode == RESULT_OK) {
            resumePosition = folderListView.getFirstVisiblePosition();
            if (folderType.contains("josephvideoplayer")) {
                init_phone_video_grid();
            } else {
                init_phone_music_grid();
            }
        }
    }

}
