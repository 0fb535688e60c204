/*
 * Shows the device's videos grouped by the folder that holds them, as a three-column grid. On each
 * resume it queries the media store for every video row and folds the rows into MediaFolder
 * objects keyed by parent path. It hands that list to a new adapter; the folder list, adapter and
 * empty-message view are shared state that rename and delete then change in place. Tapping a
 * folder shows a progress dialog for about 1.5 seconds, then opens the video list screen with that
 * folder's files, and an OK result from that screen rebuilds the grid. The options menu offers
 * properties, rename and delete, with rename and delete gated on the storage write permission.
 */
package com.veltetor.josephvideoplayer.activities.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltetor.josephvideoplayer.R;
import com.veltetor.josephvideoplayer.activities.VideoListActivity;
import com.veltetor.josephvideoplayer.activities.adapters.FoldersListRecyclerAdapter;
import com.veltetor.josephvideoplayer.data.MediaFile;
import com.veltetor.josephvideoplayer.data.MediaFolder;
import com.veltetor.josephvideoplayer.dialogs.MediaFolderPropertiesDialog;
import com.veltetor.josephvideoplayer.helperClasses.FileDataHelper;
import com.veltetor.josephvideoplayer.utils.AdManager;
import com.veltetor.josephvideoplayer.view_controllers.ListItemClickListener;

import java.io.File;
import java.util.ArrayList;

import static android.app.Activity.RESULT_OK;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;

@SuppressWarnings("FieldCanBeLocal")
public class AllFoldersFragment extends Fragment implements ListItemClickListener {

    /**
     * Grid of folders; it is hidden when the query yields no folders, and emptyRecord is shown in
     * its place.
     */
    RecyclerView folderListView;
    View emptyRecord;

    /**
     * Rebuilt on every query, so rename and delete only reach the adapter of the latest build.
     */
    FoldersListRecyclerAdapter folderAdapter;
    /**
     * Set in onViewCreated and matched by substring: setMediaFolderData checks for
     * "josephvideoplayer" to read video columns, and confirmDelete checks for "audio" to pick the
     * store table.
     */
    String folderType;

    // media query variables
    private Cursor mediaCursor;
    /**
     * Row count of the last query, or 0 when the query returned no cursor; setMediaFolderData
     * skips the loop when it is 0.
     */
    int count;

    // Data
    ArrayList<Object> mediaFolders;
    int index;
    /**
     * Created in onCreateView so it exists before any click; it is not cancelable, so only the
     * timer in onItemClicked closes it.
     */
    private ProgressDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        dialog = new ProgressDialog(getActivity());
        dialog.setCancelable(false);
        dialog.setMessage("Show Ads...");
        return inflater.inflate(R.layout.fragment_all_folders, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        folderType = "josephvideoplayer";

        folderListView = view.findViewById(R.id.folderListView);
        emptyRecord = view.findViewById(R.id.empty_message);
    }

    @Override
    public void onItemClicked(int position, View clickedView) {

        dialog.show();
        // Runs for 1500 ms with 1000 ms ticks; onTick does nothing, so the only effect is onFinish
        // about 1.5 seconds after the tap.
        new CountDownTimer(1500, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
                Intent videoListIntent = new Intent(getActivity(), VideoListActivity.class);
                Bundle bundle = new Bundle();

                // The position is read against mediaFolders when the timer ends, so it refers to
                // whatever list the most recent query built.
                MediaFolder folderFiles = (MediaFolder) mediaFolders.get(position);
                bundle.putParcelableArrayList("FOLDER_ITEMS", folderFiles.getMediaFiles());
                videoListIntent.putExtras(bundle);

                // Request code 1002 is the one onActivityResult checks before rebuilding the grid.
                startActivityForResult(videoListIntent, 1002);
                // After the new screen starts, the ad helper is asked to show its interstitial and
                // then to set one up again for the next tap.
                AdManager.showInter();
                AdManager.initInter(getActivity());
            }
        }.start();
    }

    @Override
    public void onItemLongClicked(int position, View clickedView) {
    }

    @Override
    public void onItemOptions(int position, View clickedView) {
        showCustomPopUpMenu(clickedView, position);
    }

    private void showCustomPopUpMenu(View anchorView, int folderPosition) {
        FileDataHelper folderHelper = new FileDataHelper();
        ListPopupWindow listPopupWindow = folderHelper.createFileSelectionOptions(getActivity(), anchorView);

        // The folder is captured when the menu opens; the chosen action works on this object and
        // this position even if the list is rebuilt while the menu is open.
        MediaFolder mediaFolder = (MediaFolder) mediaFolders.get(folderPosition);

        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                switch (position) {
                    case 0: // properties
                        showProperties(anchorView, mediaFolder, folderPosition);
                        break;
                    case 1: // rename
                        // When the permission is missing, a request is started and the action is
                        // dropped; onRequestPermissionsResult only calls super, so the user has to
                        // pick the option again after granting.
                        if (isStoragePermissionGranted()) {
                            renameDialog(mediaFolder, folderPosition);
                        }
                        break;
                    case 2: // delete folder
                        if (isStoragePermissionGranted())
                            confirmDelete(mediaFolder, folderPosition).show();
                        break;
                }
                // Closes the popup whichever row was picked, including rows beyond the three
                // handled cases.
                listPopupWindow.dismiss();
            }
        });

        listPopupWindow.show();
    }

    public void renameDialog(MediaFolder folder, int folderPosition) {
        final EditText nameEditText = new EditText(getActivity());

        // Parent directory is everything before the last slash, e.g. "/storage/emulated/0/Movies"
        // gives "/storage/emulated/0".
        String folderPath = folder.getPath().substring(0, folder.getPath().lastIndexOf("/"));
        FileDataHelper helper = new FileDataHelper();

        final AlertDialog dialog = helper.createRenameDialog(getActivity(), folder.getDisplayName(), nameEditText);
        dialog.show();
        // Puts the cursor after the prefilled name so typing appends to it.
        nameEditText.setSelection(nameEditText.getText().length());

        // The positive button's listener is replaced after show() so a failed check leaves the
        // dialog open; only doDismiss closes it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean doDismiss = false;
                String newFolderName = nameEditText.getText().toString().trim();
                // The old folder is rebuilt from the parent path and the display name, not taken
                // from the stored path.
                File oldFolder = new File(folderPath, folder.getDisplayName());
                oldFolder.setWritable(true);

                File newFolder = new File(folderPath, newFolderName);

                // Empty input and an existing target show an error; an unchanged name just closes;
                // only a different, free name reaches renameTo.
                if (newFolderName.isEmpty()) {
                    nameEditText.setError("Invalid input");
                } else if (newFolderName.equals(folder.getDisplayName())) {
                    doDismiss = true;
                } else if (newFolder.exists()) {
                    nameEditText.setError("File name already exists");
                } else {
                    boolean renamed = oldFolder.renameTo(newFolder);
                    if (!renamed) {
                        nameEditText.setError("Invalid format");
                    } else {
                        doDismiss = true;

                        // Both the old and the new folder paths are sent to the media scanner so
                        // the store can update its rows for each.
                        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(oldFolder)));
                        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(newFolder)));

                        // The model is updated in place, e.g. parent "/storage/emulated/0" and
                        // "Clips" give "/storage/emulated/0/Clips"; the list is not queried again.
                        folder.setPath(folderPath + "/" + newFolderName);
                        folder.setDisplayName(newFolderName);

                        // For each file the old path is sent to the scanner, the path is rewritten
                        // under the new folder, and the new path is sent too.
                        for (MediaFile mediaFile : folder.getMediaFiles()) {
                            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(mediaFile.getPath()))));
                            // The new path joins the folder path and the stored file name, e.g.
                            // "/storage/emulated/0/Clips/a.mp4".
                            mediaFile.setPath(folder.getPath() + "/" + mediaFile.getFileName());
                            mediaFile.setFolderPath(folder.getPath());
                            mediaFile.setFolderName(newFolderName);
                            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(mediaFile.getPath()))));
                        }

                        // Redraws the grid from the edited objects, so the new name shows without
                        // a fresh query.
                        folderAdapter.notifyDataSetChanged();
                        Toast.makeText(getActivity(), "Renamed folder to: " + newFolderName, Toast.LENGTH_SHORT).show();
                    }
                }
                if (doDismiss) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Builds the confirmation dialog but does not show it; the caller calls show().
     */
    public AlertDialog confirmDelete(MediaFolder folder, int folderPosition) {

        return new AlertDialog.Builder(getActivity())
                .setTitle("Delete")
                .setMessage("Do you want to delete all " + folderType + " in this folder?\n " + folder.getDisplayName())
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Sums rows removed across all of the folder's files; the files themselves
                        // are handled only through the content resolver.
                        int numRowsDeleted = 0;

                        for (MediaFile mediaFile : folder.getMediaFiles()) {

                            ContentResolver contentResolver = getActivity().getContentResolver();

                            // Each file's row is matched by its full path in the DATA column; a
                            // file whose path matches no row adds 0 to the total.
                            if (folderType.contains("audio")) {
                                Uri mediaFileUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                                String whereClause = MediaStore.Audio.AudioColumns.DATA + "=?";
                                numRowsDeleted += contentResolver.delete(mediaFileUri, whereClause, new String[]{mediaFile.getPath()});
                            } else {
                                Uri mediaFileUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                                String whereClause = MediaStore.Video.VideoColumns.DATA + "=?";
                                numRowsDeleted += contentResolver.delete(mediaFileUri, whereClause, new String[]{mediaFile.getPath()});
                            }
                        }

                        // The model and the grid change only when the store reports deleted rows
                        // for any of the folder's files. With no rows removed, the folder stays
                        // listed and only the dialog closes.
                        if (numRowsDeleted > 0) {

                            // The folder is removed by the position captured when the menu opened,
                            // and its file list is emptied in the same step.
                            folder.getMediaFiles().clear();
                            mediaFolders.remove(folderPosition);
                            folderAdapter.notifyDataSetChanged();
                            // Once the last folder is removed, the empty message is shown;
                            // otherwise it stays hidden.
                            if (folderAdapter.getItemCount() == 0) {
                                emptyRecord.setVisibility(View.VISIBLE);
                            } else {
                                emptyRecord.setVisibility(View.GONE);
                            }

                            if (mediaFolders.size() == 0) {
                                emptyRecord.setVisibility(View.VISIBLE);
                            } else {
                                emptyRecord.setVisibility(View.GONE);
                            }

                            // The toast reuses folderType as the noun, so its wording follows that
                            // field's value.
                            Toast.makeText(getActivity(), "Deleted All " + folderType + " in: " + folder.getDisplayName(), Toast.LENGTH_SHORT).show();
                        }

                        // Closes the dialog whether or not any row was deleted.
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("cancel", (dialog, which) -> dialog.dismiss())
                .create();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only passes the result to the base class; a grant here does not resume the rename or
        // delete that asked for it.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void showProperties(View anchorView, MediaFolder folder, int folderPosition) {
        // Constructing the properties dialog with the activity and the folder is the whole action;
        // the anchor view and position are not used.
        new MediaFolderPropertiesDialog(getActivity(), folder);
    }

    /**
     * Returns true below API 23, where the permission is granted at install, or when the write
     * permission is already held. Otherwise it starts a request with code 1 and returns false, so
     * callers skip their action for now.
     */
    public boolean isStoragePermissionGranted() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission
                    .WRITE_EXTERNAL_STORAGE) == PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Queries the store for id, path, name, size and duration of each video, builds the folder
     * list from the cursor, then closes it.
     */
    private void init_phone_video_grid() {
        System.gc();

        String[] proj = {MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DURATION
        };

        // The null selection returns every video row, in the provider's default order. The cursor
        // is closed once the folders are built, as every resume queries again.
        mediaCursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                proj, null, null, null);

        count = mediaCursor != null ? mediaCursor.getCount() : 0; // total number of media rows

        // set the folder selection data
        setMediaFolderData();
        // Closed after setMediaFolderData because that method reads the shared cursor field rather
        // than taking it as an argument.
        if (mediaCursor != null) {
            mediaCursor.close();
        }
    }


    /**
     * Builds a fresh folder list from the open cursor, one MediaFolder per distinct parent path,
     * then either binds a new adapter or shows the empty message.
     */
    private void setMediaFolderData() {
        mediaFolders = new ArrayList<>();

        if (mediaCursor != null && count > 0) {

            int folderIndex = 0;
            while (mediaCursor.moveToNext()) {

                MediaFolder folderItem = new MediaFolder();
                MediaFile mediaFile = new MediaFile();
                String folderPath, mediaTitle;

                // With the video type the size, duration and id come from the video columns; the
                // audio branch also reads artist and album.
                if (folderType.contains("josephvideoplayer")) { // video files

                    folderPath = mediaCursor.getString(mediaCursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    mediaTitle = mediaCursor.getString(mediaCursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                    mediaFile.setId(mediaCursor.getInt(mediaCursor.getColumnIndex(MediaStore.Video.Media._ID)));
                    mediaFile.setSize(mediaCursor.getLong(mediaCursor.getColumnIndex(MediaStore.Video.Media.SIZE)));
                    mediaFile.setDuration(mediaCursor.getInt(mediaCursor.getColumnIndex(MediaStore.Video.Media.DURATION)));

                } else { // audio files

                    folderPath = mediaCursor.getString(mediaCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    mediaTitle = mediaCursor.getString(mediaCursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                    mediaFile.setId(mediaCursor.getInt(mediaCursor.getColumnIndex(MediaStore.Audio.Media._ID)));
                    mediaFile.setSize(mediaCursor.getLong(mediaCursor.getColumnIndex(MediaStore.Audio.Media.SIZE)));
                    mediaFile.setDuration(mediaCursor.getInt(mediaCursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));
                    mediaFile.setArtist(mediaCursor.getString(mediaCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
                    mediaFile.setAlbum(mediaCursor.getString(mediaCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
                }

                mediaFile.setFileName(mediaTitle);
                mediaFile.setPath(folderPath);

                // The folder path is the file path with "/" plus the display name removed, e.g.
                // "/sdcard/Movies/a.mp4" with "a.mp4" gives "/sdcard/Movies".
                folderPath = folderPath.replace("/" + mediaTitle, "");
                folderItem.setPath(folderPath);
                mediaFile.setFolderPath(folderItem.getPath());
                // The display name is the text after the last slash, so "/sdcard/Movies" gives
                // "Movies".
                folderItem.setDisplayName(folderItem.getPath().substring(folderItem.getPath().lastIndexOf("/") + 1));
                mediaFile.setFolderName(folderItem.getDisplayName());

                boolean exists = false;
                // Linear scan over folders built so far; the first folder with an equal path gets
                // the file, and the loop stops there.
                for (int i = 0; i < mediaFolders.size(); i++) {

                    MediaFolder mediaFolder = (MediaFolder) mediaFolders.get(i);
                    if (mediaFolder.getPath().equals(folderItem.getPath())) {
                        // The folder's count, total size and total duration grow by this file, and
                        // the file's index is taken from the count after the increment.
                        mediaFolder.setNumberOfMediaFiles(mediaFolder.getNumberOfMediaFiles() + 1);
                        mediaFolder.setMediaSize(mediaFolder.getMediaSize() + mediaFile.getSize());
                        mediaFolder.setMediaDuration(mediaFolder.getMediaDuration() + mediaFile.getDuration());
                        mediaFile.setFileIndex(mediaFolder.getNumberOfMediaFiles() - 1);
                        mediaFolder.getMediaFiles().add(mediaFile);
                        exists = true;
                        break;
                    }
                }

                // A path not yet seen starts a new folder holding this file at index 0, and gets
                // the next folder index in the order folders are found.
                if (!exists) {
                    mediaFile.setFileIndex(0);
                    folderItem.getMediaFiles().add(mediaFile);
                    folderItem.setMediaSize(folderItem.getMediaSize() + mediaFile.getSize());
                    folderItem.setMediaDuration(folderItem.getMediaDuration() + mediaFile.getDuration());
                    folderItem.setFolderIndex(folderIndex);
                    mediaFolders.add(folderItem);
                    folderIndex++;
                }
            }
        }

        // A non-empty list gets a three-column grid and a new adapter with this fragment as click
        // listener; an empty one hides the grid and shows the message.
        if (mediaFolders != null && mediaFolders.size() > 0) {
            emptyRecord.setVisibility(View.GONE);
            folderListView.setVisibility(View.VISIBLE);
            folderAdapter = new FoldersListRecyclerAdapter(getActivity(), folderType, mediaFolders, this);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
            folderListView.setLayoutManager(gridLayoutManager);
            folderListView.setItemAnimator(new DefaultItemAnimator());
            folderListView.setAdapter(folderAdapter);
        } else {
            folderListView.setVisibility(View.GONE);
            emptyRecord.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The grid is rebuilt on every resume, so changes made elsewhere in the store appear when
        // the user returns.
        initListView();
    }

    public void initListView() {
        init_phone_video_grid(); // init phone media files
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1002:
                // Only an OK result from the video list screen started with 1002 causes a fresh
                // query; other codes and results are ignored.
                if (resultCode == RESULT_OK) {
                    init_phone_video_grid();
                }
                break;
        }
    }
}
