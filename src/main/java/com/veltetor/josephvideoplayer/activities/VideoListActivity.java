/*
 * Lists the video files of one folder, handed over in the FOLDER_ITEMS extra. It lets the user
 * play, share, rename, inspect or delete them. Two lists are kept: videoListWithoutAds holds only
 * MediaFile entries and is passed to the player, while videoList is what the adapter shows.
 * Deletions go through MediaStore, and then both lists and the stored file indexes are brought
 * back in step. A long press enters a contextual action mode for multi-select share or delete. The
 * per-item options button opens a popup for properties, rename or delete. Closing the properties
 * dialog runs a short progress dialog before an interstitial ad.
 */
package com.veltetor.josephvideoplayer.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.NativeAdLayout;
import com.veltetor.josephvideoplayer.R;
import com.veltetor.josephvideoplayer.activities.adapters.VideosListRecyclerAdapter;
import com.veltetor.josephvideoplayer.data.MediaFile;
import com.veltetor.josephvideoplayer.helperClasses.FileDataHelper;
import com.veltetor.josephvideoplayer.localads.PhotoApp;
import com.veltetor.josephvideoplayer.utils.AdManager;
import com.veltetor.josephvideoplayer.utils.DatabaseHelper;
import com.veltetor.josephvideoplayer.view_controllers.ListItemClickListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class VideoListActivity extends AppCompatActivity implements ListItemClickListener {

    RecyclerView recylerViewVideos;
    VideosListRecyclerAdapter videoListAdapter;
    /**
     * Starts as a shallow clone of videoListWithoutAds, so both lists hold the same MediaFile
     * objects. A rename or deleted flag set through one is therefore seen through the other.
     */
    ArrayList<Object> videoList = new ArrayList<>();
    /**
     * Deletion code removes entries here by each file's stored index, so those indexes are
     * renumbered after every removal.
     */
    ArrayList<MediaFile> videoListWithoutAds = new ArrayList<>();
    Toolbar myToolbar;
    TextView txt_no_video;
    String FolderName = "";
    /**
     * Non-null only while the contextual bar is shown; setActionMode uses this to avoid starting a
     * second one.
     */
    public ActionMode actionMode;
    /**
     * Not cancelable by the user; only AdDelayTimer.onFinish dismisses it.
     */
    ProgressDialog Adialog;
    DatabaseHelper databaseHelper;

    /**
     * Contextual action bar for multi-selection. The toolbar is hidden while it is shown; closing
     * it restores the toolbar, clears the selection and lets a later long press start it again.
     */
    public ActionMode.Callback actionCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.videos_multiselection_light_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            MenuItem delete_menu = menu.findItem(R.id.action_delete);
            MenuItem share_menu = menu.findItem(R.id.action_share);

            share_menu.setVisible(true);
            delete_menu.setVisible(true);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            // Both actions return false and leave the mode open. A confirmed delete finishes the
            // mode itself; sharing does not.
            switch (item.getItemId()) {
                case R.id.action_share:
                    sendSelected();
                    break;
                case R.id.action_delete:
                    deleteSelected();
                    break;
                default:
                    return false;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            myToolbar.setVisibility(View.VISIBLE);
            deselectSelected();
            actionMode = null;
        }
    };

    /**
     * Shares every selected video in one ACTION_SEND_MULTIPLE intent; an empty selection does
     * nothing.
     */
    public void sendSelected() {

        ArrayList<MediaFile> selectedItems = videoListAdapter.getSelected();
        if (selectedItems.size() > 0) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            // Lets the receiving app read the content URIs without holding storage permission
            // itself.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType("video/*");

            ArrayList<Uri> files = new ArrayList<>();
            for (MediaFile path : selectedItems) {

                // Uses the package name as the FileProvider authority. getUriForFile throws
                // IllegalArgumentException for a path outside the provider's configured roots.
                Uri uri = FileProvider.getUriForFile(this, getPackageName(), new File(path.getPath()));
                files.add(uri);
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
            startActivity(intent);
        }
    }

    /**
     * After confirmation, deletes every selected file through MediaStore and drops the entries
     * whose delete succeeded from both lists.
     */
    public void deleteSelected() {

        final ArrayList<MediaFile> selectedItems = videoListAdapter.getSelected();

        if (selectedItems.size() > 0) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("Delete")
                    .setMessage("Do you want to delete selected videos?").setPositiveButton("Delete", (dialog, which) -> {
                        // setDeleted is set on the shared objects, so the next loop over videoList
                        // sees which deletes succeeded.
                        for (int i = 0; i < selectedItems.size(); i++) {
                            selectedItems.get(i).setDeleted(deleteVideoFile(selectedItems.get(i)));
                        }
                        // After a removal, i-- makes the loop recheck the same slot. Example:
                        // removing index 2 shifts the old index 3 down to 2, and i goes 2, 1, then
                        // back to 2.
                        for (int i = 0; i < videoList.size(); i++) {
                            if (videoList.get(i) instanceof MediaFile) {
                                if (((MediaFile) videoList.get(i)).isDeleted()) {
                                    videoListWithoutAds.remove(((MediaFile) videoList.get(i)).getFileIndex());
                                    videoList.remove(i);
                                    i--;
                                    // Renumbering runs after each removal, not once at the end,
                                    // because the next removal uses the stored index of a later
                                    // file.
                                    FileDataHelper.setFileIndexes(videoListWithoutAds);
                                }
                            }
                        }
                        // Finishing runs onDestroyActionMode, which shows the toolbar, clears the
                        // selection and nulls actionMode. This path is reached only from that
                        // mode's menu, so actionMode is set here.
                        actionMode.finish();
                        videoListAdapter.notifyDataSetChanged();
                        Toast.makeText(this, "Deleted selected videos ", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }).setNegativeButton("cancel", (dialog, which) -> dialog.dismiss()).create();
            alertDialog.show();
        }
    }

    /**
     * Removes the rows in the external video collection whose DATA column equals the file's path.
     * It returns true when at least one row was deleted.
     */
    public boolean deleteVideoFile(MediaFile file) {
        final String where = MediaStore.MediaColumns.DATA + "=?";
        final String[] selectionArgs = new String[] {file.getPath()};
        final ContentResolver contentResolver = getContentResolver();
        final Uri filesUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        return contentResolver.delete(filesUri, where, selectionArgs) > 0;
    }

    /**
     * Repeated long presses while the bar is open do nothing here. The toolbar is hidden until
     * onDestroyActionMode shows it again.
     */
    public void setActionMode() {
        if (actionMode == null) {
            // start the contextual action bar using the ActionMode.Callback implemented above
            actionMode = startActionMode(actionCallback);
            myToolbar.setVisibility(View.GONE);
        }
    }

    public void deselectSelected() {
        videoListAdapter.deselectAll();
    }

    @Override
    public void onItemClicked(int index, View view) {
        // The player gets the file list through the static PhotoApp field rather than the intent;
        // only the position travels as an extra. Request code 100 is matched in onActivityResult.
        Intent intent = new Intent(getApplicationContext(), VideoViewActivity.class);
        PhotoApp.videoListWithoutAds = videoListWithoutAds;
        intent.putExtra("ITEM_POSITION", index);
        startActivityForResult(intent, 100);
    }

    @Override
    public void onItemOptions(int index, View view) {
        showCustomPopUpMenu(view, index);
    }

    @Override
    public void onItemLongClicked(int index, View view) {
        // The clicked index is not used here.
        setActionMode();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);

        databaseHelper = new DatabaseHelper(this);
        NativeAdLayout nativeAdLayout = findViewById(R.id.native_banner_ad_container);
        AdManager.initNativeBanner(this, nativeAdLayout);
        Adialog = new ProgressDialog(this);
        Adialog.setCancelable(false);
        Adialog.setMessage("Show Ads...");
        // Must run before the title is set below, because it assigns myToolbar.
        setUpActionBar();
        txt_no_video = findViewById(R.id.txt_no_video);
        databaseHelper = new DatabaseHelper(this);

        Bundle extras = getIntent().getExtras();
        // The title is read from the first entry of FOLDER_ITEMS; an empty list closes the screen.
        videoListWithoutAds = extras.getParcelableArrayList("FOLDER_ITEMS");

        // Cloning gives the adapter its own list, so removing from videoList leaves
        // videoListWithoutAds unchanged until it is edited separately.
        videoList = (ArrayList<Object>) videoListWithoutAds.clone();
        FolderName = videoList.isEmpty() ? "" : ((MediaFile) videoList.get(0)).getFolderName();
        myToolbar.setTitle(FolderName);
        recylerViewVideos = findViewById(R.id.PhoneVideoList);
        // recylerViewVideos must already be found, since the non-empty branch sets it up.
        init_phone_video_grid();
    }

    /**
     * The back arrow is tinted white with SRC_ATOP so it matches the title colour. Its click is
     * handled in onOptionsItemSelected.
     */
    public void setUpActionBar() {

        myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        myToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        Drawable backArrow = getResources().getDrawable(R.drawable.back);
        backArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(backArrow);
    }

    private void init_phone_video_grid() {

        // Showing the folder's videos on the recycler list
        if (videoList.size() <= 0) {
            // With no videos, the screen reports RESULT_OK and closes at once instead of showing
            // an empty list.
            setResult(RESULT_OK);
            onBackPressed();
        } else {

            // txt_no_video is passed to the adapter along with the list and this activity as the
            // click listener.
            videoListAdapter = new VideosListRecyclerAdapter(videoList, this, txt_no_video);
            recylerViewVideos.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            recylerViewVideos.setItemAnimator(new DefaultItemAnimator());
            recylerViewVideos.setAdapter(videoListAdapter);
        }
    }

    /**
     * Popup rows map by position: 0 shows properties, 1 renames and 2 deletes. position indexes
     * videoList, and the MediaFile is read before the popup opens.
     */
    private void showCustomPopUpMenu(View view, int position) {
        FileDataHelper fileDataHelper = new FileDataHelper();
        ListPopupWindow listPopupWindow = fileDataHelper.createFileSelectionOptions(this, view);

        MediaFile mediaFile = (MediaFile) videoList.get(position);
        listPopupWindow.setWidth(350);
        listPopupWindow.setHeight(250);

        listPopupWindow.setOnItemClickListener((parent, view1, position1, id) -> {
            if (position1 == 0) {
                showProperties(mediaFile);
            } else if (position1 == 1) {
                // If permission is missing, the check requests it and the popup closes without
                // renaming or deleting.
                if (isStoragePermissionGranted()) {
                    renameDialog(mediaFile, position);
                }
            } else if (position1 == 2) {
                if (isStoragePermissionGranted()) {
                    confirmDelete(mediaFile).show();
                }
            }
            listPopupWindow.dismiss();
        });
        listPopupWindow.show();
    }

    public void showProperties(MediaFile file) {

        Dialog fileDetailDialog = new Dialog(VideoListActivity.this);
        // Not cancelable, so only ok_button closes it, and that button also starts the ad
        // sequence.
        fileDetailDialog.setCancelable(false);
        fileDetailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        fileDetailDialog.setContentView(R.layout.media_file_properties_dialog);

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // A file that was moved or can't be read still shows its properties, without a resolution.
        try {
            retriever.setDataSource(file.getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        try {
            retriever.release();
        } catch (IOException e) {
            // passed on unchecked, as an unhandled failure
            throw sneakyThrow(e);
        }

        TextView file_name = fileDetailDialog.findViewById(R.id.file_name);
        TextView file_location = fileDetailDialog.findViewById(R.id.file_location);
        TextView file_size = fileDetailDialog.findViewById(R.id.file_size);
        TextView file_duration = fileDetailDialog.findViewById(R.id.file_duration);
        TextView file_resolution = fileDetailDialog.findViewById(R.id.file_resolution);
        TextView ok_button = fileDetailDialog.findViewById(R.id.ok_button);

        file_location.setText(file.getPath());
        file_name.setText(file.getFileName());
        file_size.setText(FileDataHelper.getFileSize(file.getSize()));
        file_duration.setText(FileDataHelper.getFileDurationFormated(file.getDuration()));
        // extractMetadata returns null for a key it has no value for, and string concatenation
        // then shows "null x null".
        file_resolution.setText(width + " x " + height);

        fileDetailDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        fileDetailDialog.show();
        ok_button.setOnClickListener(v -> {
            fileDetailDialog.dismiss();
            Adialog.show();
            // With 1500 ms total and 1000 ms ticks, onFinish fires after about 1.5 s, dismisses
            // Adialog and shows the interstitial.
            new AdDelayTimer(this, 1500L, 1000L).start();
        });
    }

    /**
     * Below API 23, permissions are granted at install time, so the method returns true without
     * checking.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Without the permission the method requests it and returns false, and nothing
            // retries the action afterwards.
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    public void renameDialog(MediaFile file, int position) {

        EditText editText = new EditText(this);
        String baseName;

        // Only the last extension is stripped. Example: "clip.final.mp4" gives "clip.final", and a
        // name with no dot is kept whole, so its suffix is empty.
        if (file.getFileName().contains(".")) {
            baseName = file.getFileName().substring(0, file.getFileName().lastIndexOf('.'));
        } else {
            baseName = file.getFileName();
        }
        FileDataHelper fileDataHelper = new FileDataHelper();
        AlertDialog renameDialog = fileDataHelper.createRenameDialog(this, baseName, editText);

        // Places the cursor at the end of the prefilled base name.
        editText.setSelection(editText.getText().length());
        renameDialog.show();
        // getButton returns a button only after show. Setting its listener here replaces the
        // default one, so the dialog stays open on invalid input.
        Button positiveButton = renameDialog.getButton(AlertDialog.BUTTON_POSITIVE);

        positiveButton.setOnClickListener(v -> {

            boolean isValidInput = true;

            String newName = editText.getText().toString().trim();
            File from = new File(file.getFolderPath(), file.getFileName());
            from.setWritable(true);
            // The new name takes the old extension. Example: "a.mp4" renamed to "b" becomes
            // "b.mp4".
            File to = new File(file.getFolderPath(), newName + file.getFileName().substring(baseName.length()));
            if (newName.isEmpty()) {
                editText.setError("Invalid input");
                isValidInput = false;
            } else if (!newName.equals(baseName)) {

                if (to.exists()) {
                    editText.setError("File name already exists");
                    isValidInput = false;
                } else if (from.renameTo(to)) {
                    ((MediaFile) videoList.get(position)).setFileName(to.getName());
                    ((MediaFile) videoList.get(position)).setPath(to.getPath());

                    // Scanning the old path lets the media index drop the old entry; scanning the
                    // new path adds the renamed file.
                    Intent delIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(from));
                    sendBroadcast(delIntent);

                    Intent addIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(to));
                    sendBroadcast(addIntent);

                    videoListAdapter.notifyDataSetChanged();
                    Toast.makeText(this, "Renamed file to: " + newName, Toast.LENGTH_SHORT).show();
                } else {
                    // renameTo returned false, so the file keeps its old name and the dialog stays
                    // open.
                    editText.setError("Invalid format");
                    isValidInput = false;
                }
            }
            if (isValidInput) {
                renameDialog.dismiss();
            }
        });
    }

    /**
     * Deletes a single file through MediaStore. Both lists and the database are updated only when
     * a row was actually removed.
     */
    public AlertDialog confirmDelete(MediaFile file) {
        // The dialog is built but not shown; the popup handler calls show on it.
        AlertDialog progressDialog = new AlertDialog.Builder(this)
                .setTitle("Delete")
                .setMessage("Do you want to delete following josephvideoplayer?\n " + file.getFileName())
                .setPositiveButton("Delete", (dialog, which) -> {
                    ContentResolver resolver = getContentResolver();
                    Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    String selection = MediaStore.MediaColumns.DATA + "=?";
                    String[] selectionArgs = new String[]{file.getPath()};

                    int items = resolver.delete(uri, selection, selectionArgs);

                    if (items > 0) {
                        // Removes the first entry in videoList equal to file. The other list is
                        // edited by the stored index and then renumbered.
                        videoList.remove(file);
                        videoListWithoutAds.remove(file.getFileIndex());
                        FileDataHelper.setFileIndexes(videoListWithoutAds);
                        videoListAdapter.notifyDataSetChanged();
                        // Runs only after MediaStore removed a row. It passes the file name to the
                        // database helper and then calls MainActivity.loadRecentVideos with this
                        // activity.
                        databaseHelper.checkDeletePath(file.getFileName());
                        MainActivity.loadRecentVideos(this);
                        Toast.makeText(VideoListActivity.this, "Deleted: " + file.getFileName(), Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
                }).setNegativeButton("cancel", (dialog, which) -> dialog.dismiss())
                .create();
        return progressDialog;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_OK from the player, started with request 100, sends the whole task to the
        // background instead of returning to this list. Any other result is ignored.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                moveTaskToBack(true);

            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's home arrow closes the screen the same way as back.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // FolderName is fixed in onCreate, so each resume restores the same title.
        myToolbar.setTitle(FolderName);

    }


    @Override
    public void onPause() {
        super.onPause();

    }


    /**
     * Also reached from init_phone_video_grid for an empty folder and from the home arrow.
     */
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * The unchecked cast to T is erased at runtime, so a checked exception leaves without being
     * declared. The RuntimeException return type lets callers write "throw sneakyThrow(e)" so the
     * compiler treats that branch as ending.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
