/*
 * Lists every video row in the device's external MediaStore in a RecyclerView and lets the user
 * play, inspect, rename, share and delete them. onViewCreated runs one query, and
 * setMediaFolderData fills two lists with the same MediaFile objects. videoList is handed to the
 * adapter, so adapter positions index it. videoListWithoutAds is the list handed to the player,
 * and each MediaFile's fileIndex points into it. Every rename or delete must keep both lists and
 * those indexes in step. The item popup leads to properties, rename or delete, and rename and
 * delete first pass the storage permission check.
 */
package com.veltetor.josephvideoplayer.activities.fragments;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltetor.josephvideoplayer.R;
import com.veltetor.josephvideoplayer.activities.MainActivity;
import com.veltetor.josephvideoplayer.activities.VideoViewActivity;
import com.veltetor.josephvideoplayer.activities.adapters.VideosListRecyclerAdapter;
import com.veltetor.josephvideoplayer.data.MediaFile;
import com.veltetor.josephvideoplayer.helperClasses.FileDataHelper;
import com.veltetor.josephvideoplayer.localads.PhotoApp;
import com.veltetor.josephvideoplayer.utils.AdManager;
import com.veltetor.josephvideoplayer.utils.DatabaseHelper;
import com.veltetor.josephvideoplayer.view_controllers.ListItemClickListener;

import java.io.File;
import java.util.ArrayList;

/**
 * Adapter callbacks report positions in videoList, and the class acts on those positions directly,
 * so the adapter must show videoList in the same order.
 */
public class AllVideosFragment extends Fragment implements ListItemClickListener {
    RecyclerView recylerViewVideos;
    VideosListRecyclerAdapter videoListAdapter;
    /**
     * Open only while init_phone_video_grid builds the lists, and closed right after.
     */
    private Cursor mediaCursor;
    /**
     * Row count from the last query, or 0 when the query returned null, which makes
     * setMediaFolderData skip its loop.
     */
    int count = 0;
    /**
     * Typed as Object, so reads cast each entry to MediaFile, and deleteSelected checks with
     * instanceof before casting.
     */
    ArrayList<Object> videoList = new ArrayList<>();
    ArrayList<MediaFile> videoListWithoutAds = new ArrayList<>();
    TextView txt_no_video;
    /**
     * Non-cancelable progress dialog, shown for about 1.5 seconds after the properties dialog's OK
     * button is pressed.
     */
    ProgressDialog Adialog;
    /**
     * Only used after a single-file delete, to pass the deleted file's name to checkDeletePath.
     */
    DatabaseHelper databaseHelper;

    @Override
    public void onItemClicked(int position, View view) {
        Intent video_view_Intent = new Intent(getActivity(), VideoViewActivity.class);
        // The player reads the video list from this static field on PhotoApp rather than from
        // intent extras, so ITEM_POSITION must be an index into videoListWithoutAds.
        PhotoApp.videoListWithoutAds = videoListWithoutAds;
        video_view_Intent.putExtra("ITEM_POSITION", position);
        // Request code 100 is the one onActivityResult checks.
        startActivityForResult(video_view_Intent, 100);
    }

    /**
     * The catch also covers videoListAdapter still being null, which happens when the query found
     * no videos and init_phone_video_grid returned before creating it.
     */
    public void deselectAll() {
        try {
            videoListAdapter.deselectAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The position is ignored, and the cast means this only works while the fragment is hosted by
     * MainActivity, otherwise it throws ClassCastException.
     */
    @Override
    public void onItemLongClicked(int position, View view) {
        ((MainActivity) getActivity()).setActionMode();
    }

    @Override
    public void onItemOptions(int position, View view) {
        showCustomPopUpMenu(view, position);

    }


    /**
     * The database helper and progress dialog are built here with the activity as context, because
     * the click handlers and timers used later rely on them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        databaseHelper = new DatabaseHelper(getActivity());
        Adialog = new ProgressDialog(getActivity());
        Adialog.setCancelable(false);
        Adialog.setMessage("Show Ads...");

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_all_videos, container, false);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both views must be looked up before init_phone_video_grid, which binds the adapter to
        // recylerViewVideos and passes it txt_no_video.
        recylerViewVideos = view.findViewById(R.id.PhoneVideoList);
        txt_no_video = view.findViewById(R.id.txt_no_video);

        init_phone_video_grid();

    }

    private void init_phone_video_grid() {
        System.gc();
        String[] proj = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION};
        // There is no selection and no sort order, so every external video row is returned in the
        // provider's default order. The cursor is closed once the list is built.
        mediaCursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);
        count = mediaCursor != null ? mediaCursor.getCount() : 0;
        // Rows must be read before the cursor is closed on the next lines.
        setMediaFolderData();
        if (mediaCursor != null)
            mediaCursor.close();
        // With no videos, no adapter or layout manager is set, and txt_no_video keeps whatever
        // visibility the layout gives it.
        if (videoList.size() <= 0) {
            return;
        }
        videoListAdapter = new VideosListRecyclerAdapter(videoList, this, txt_no_video);
        recylerViewVideos.setLayoutManager(
                new LinearLayoutManager(getActivity().getApplicationContext()));
        recylerViewVideos.setAdapter(videoListAdapter);
    }

    /**
     * Both lists are replaced by new instances, so any reference taken earlier, such as
     * PhotoApp.videoListWithoutAds from an earlier tap, keeps pointing at the old list.
     */
    private void setMediaFolderData() {
        videoList = new ArrayList<>();
        videoListWithoutAds = new ArrayList<>();
        int fileIndex = 0;
        if (mediaCursor != null && count > 0) {
            // A freshly queried cursor sits before the first row, so the first moveToNext lands on
            // row 0.
            while (mediaCursor.moveToNext()) {
                MediaFile mediaFileItems = new MediaFile();
                String fullPath = mediaCursor.getString(mediaCursor.getColumnIndex(MediaStore.Video.Media.DATA));
                String fileName = mediaCursor.getString(mediaCursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                int videoId = mediaCursor.getInt(mediaCursor.getColumnIndex(MediaStore.Video.Media._ID));
                long size = mediaCursor.getLong(mediaCursor.getColumnIndex(MediaStore.Video.Media.SIZE));
                int duration = mediaCursor.getInt(mediaCursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                mediaFileItems.setId(videoId);
                mediaFileItems.setSize(size);
                mediaFileItems.setDuration(duration);
                // fileIndex is the row's index in videoListWithoutAds, renumbered after each delete.
                // Taps, rename and delete use it through getFileIndex to find the entry in that list.
                mediaFileItems.setFileIndex(fileIndex);
                fileIndex++;
                mediaFileItems.setFileName(fileName);
                mediaFileItems.setPath(fullPath);
                // For example, path "/storage/emulated/0/Movies/clip.mp4" with name "clip.mp4"
                // gives "/storage/emulated/0/Movies". String.replace removes every occurrence of
                // "/clip.mp4", not only the last.
                mediaFileItems.setFolderPath(fullPath.replace("/" + fileName, ""));
                // Keeps the text after the last slash, for example "Movies". A folder path with no
                // slash gives lastIndexOf -1, so the whole string is used.
                mediaFileItems.setFolderName(mediaFileItems.getFolderPath().substring(mediaFileItems.getFolderPath().lastIndexOf("/") + 1));
                videoList.add(mediaFileItems);
                videoListWithoutAds.add(mediaFileItems);
            }
        }
    }

    /**
     * The MediaFile is looked up in videoList when the menu opens and captured by the listener.
     * Entries 0, 1 and 2 lead to properties, rename and delete, and any other entry only dismisses
     * the menu. Width and height are in pixels.
     */
    private void showCustomPopUpMenu(View v, int position) {
        FileDataHelper fileDataHelper = new FileDataHelper();
        final ListPopupWindow listPopupWindow = fileDataHelper.createFileSelectionOptions(getActivity(), v);
        MediaFile mediaFile = (MediaFile) videoList.get(position);
        listPopupWindow.setWidth(350);
        listPopupWindow.setHeight(250);
        listPopupWindow.setOnItemClickListener((parent, listPopUpView, popUpPosition, id) -> {
            switch (popUpPosition) {
                case 0:
                    showProperties(v, mediaFile, position);
                    break;
                case 1:
                    // When permission is missing, isStoragePermissionGranted requests it and
                    // returns false, so the action is dropped. Because onRequestPermissionsResult
                    // only calls super, the user must pick the action again after granting.
                    if (isStoragePermissionGranted())
                        renameDialog(mediaFile, position);
                    break;
                case 2:
                    if (isStoragePermissionGranted())
                        confirmDelete(mediaFile, position).show();
                    break;
            }
            listPopupWindow.dismiss();
        });
        listPopupWindow.show();
    }

    public void showProperties(View v, MediaFile mediaFile, int position) {
        Dialog dialog = new Dialog(getActivity());
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.media_file_properties_dialog);

        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // A file that was moved or can't be read still shows its properties, without a resolution.
        try {
            retriever.setDataSource(mediaFile.getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }


        TextView dialog_title = dialog.findViewById(R.id.dialog_title),
                txt_filename = dialog.findViewById(R.id.file_name),
                txt_location = dialog.findViewById(R.id.file_location),
                txt_size = dialog.findViewById(R.id.file_size),
                txt_duration = dialog.findViewById(R.id.file_duration),
                txt_resolution = dialog.findViewById(R.id.file_resolution),
                ok_button = dialog.findViewById(R.id.ok_button);

        txt_filename.setText(mediaFile.getFileName());
        txt_location.setText(mediaFile.getPath());
        txt_size.setText(FileDataHelper.getFileSize(mediaFile.getSize()));
        txt_duration.setText(FileDataHelper.getFileDurationFormated(mediaFile.getDuration()));
        // If either dimension is null, string concatenation prints it as "null", for example "null
        // x null".
        txt_resolution.setText(width + " x " + height);
        //show dialog as a popup
        dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        dialog.show();

        // The listener can be attached after show because the view already exists in the dialog's
        // content.
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Adialog.show();
                // onTick does nothing, so only onFinish matters. After 1.5 seconds it hides the
                // progress dialog, calls AdManager.showInter, then initInter with the current
                // activity.
                new CountDownTimer(1500, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        Adialog.dismiss();
                        AdManager.showInter();
                        AdManager.initInter(getActivity());
                    }
                }.start();
            }
        });


    }


    /**
     * Returns true when the permission is already granted or the SDK is below 23. Otherwise it
     * starts a request with code 1 and returns false at once, without waiting for the user's
     * answer.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void renameDialog(MediaFile mediaFile, int position) {
        final EditText input = new EditText(getActivity());
        // The name without its extension, for example "clip.mp4" gives "clip". A name with no dot
        // is taken whole.
        final String oldName = mediaFile.getFileName().contains(".") ? mediaFile.getFileName().substring(0, mediaFile.getFileName().lastIndexOf('.')) : mediaFile.getFileName();
        FileDataHelper fileDataHelper = new FileDataHelper();
        AlertDialog renameDialog = fileDataHelper.createRenameDialog(getActivity(), oldName, input);
        // Puts the cursor after whatever text createRenameDialog placed in input.
        input.setSelection(input.getText().length());
        renameDialog.show();

        // getButton returns the button only once the dialog is shown, so this must come after
        // show. A listener set straight on the button replaces the default dismiss-on-click, so
        // the dialog stays open on errors and closes only when closeDialog is true.
        Button renameButton = renameDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        renameButton.setOnClickListener(view -> {
            boolean closeDialog = false;
            final String newName = input.getText().toString().trim();
            final File oldFile = new File(mediaFile.getFolderPath(), mediaFile.getFileName());
            // This runs on every press, before any of the checks below and even when they fail.
            oldFile.setWritable(true);
            // The original extension is kept. For "clip.mp4", oldName "clip" and input "holiday",
            // substring(4) is ".mp4", so newFile is "holiday.mp4". A name with no dot has an empty
            // suffix.
            final File newFile = new File(mediaFile.getFolderPath(), newName + mediaFile.getFileName().substring(oldName.length()));
            // The checks run in order. An empty name is an error. An unchanged name just closes
            // the dialog. An existing target is an error. A failed renameTo is an error. Only a
            // successful rename updates the lists.
            if (newName.isEmpty())
                input.setError("Invalid input");
            else if (newName.equals(oldName))
                closeDialog = true;
            else if (newFile.exists())
                input.setError("File name already exists");
            else if (!oldFile.renameTo(newFile)) {
                input.setError("Invalid format");
            } else {

                ((MediaFile) videoList.get(position)).setFileName(newFile.getName());
                ((MediaFile) videoList.get(position)).setPath(newFile.getPath());
                // The videoListWithoutAds entry is found through fileIndex. When it is the same
                // object as the videoList entry, as setMediaFolderData creates them, this just
                // sets the same values again.
                videoListWithoutAds.get(((MediaFile) videoList.get(position)).getFileIndex()).setFileName(((MediaFile) videoList.get(position)).getFileName());
                videoListWithoutAds.get(((MediaFile) videoList.get(position)).getFileIndex()).setPath(((MediaFile) videoList.get(position)).getPath());
                // Asks the media scanner to rescan both the old path and the new one.
                getActivity().sendBroadcast(new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(oldFile)));
                getActivity().sendBroadcast(new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(newFile)));
                videoListAdapter.notifyDataSetChanged();
                // The toast shows the name as typed, without the extension.
                Toast.makeText(getContext(), "Renamed file to: " + newName, Toast.LENGTH_SHORT).show();
                closeDialog = true;
            }
            if (closeDialog)
                renameDialog.dismiss();
        });

    }

    /**
     * Does nothing when no item is selected. The FileProvider authority is the package name, so a
     * provider must be declared with exactly that authority, or getUriForFile throws
     * IllegalArgumentException.
     */
    public void sendSelected() {
        final ArrayList<MediaFile> selected = videoListAdapter.getSelected();
        if (selected.size() > 0) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            // Lets the receiving app read the content URIs placed in EXTRA_STREAM.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType("video/*");
            ArrayList<Uri> files = new ArrayList();
            for (MediaFile file : selected) {
                Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName(), new File(file.getPath()));
                files.add(uri);
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
            startActivity(intent);
        }
    }

    public void deleteSelected() {
        final ArrayList<MediaFile> selected = videoListAdapter.getSelected();
        if (selected.size() > 0) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("Delete")
                    .setMessage("Do you want to delete selected videos?")
                    .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Each selected file is deleted through MediaStore first, and the
                            // outcome is stored on the MediaFile. Only the second loop changes the
                            // lists, so files whose delete failed stay listed.
                            for (int i = 0; i < selected.size(); i++)
                                selected.get(i).setDeleted(deleteVideoFile(selected.get(i)));
                            //check deleted file and update videoList
                            for (int i = 0; i < videoList.size(); i++)
                                if (videoList.get(i) instanceof MediaFile && ((MediaFile) videoList.get(i)).isDeleted()) {
                                    // i-- offsets the shift caused by remove, and setFileIndexes
                                    // runs after every removal so the next fileIndex lookup sees
                                    // the shortened list. Example: with A, B and C at indexes 0, 1
                                    // and 2, and A and B deleted, A is removed at i=0. B and C are
                                    // then renumbered to 0 and 1, i returns to 0, and B is removed
                                    // at fileIndex 0.
                                    videoListWithoutAds.remove(((MediaFile) videoList.get(i)).getFileIndex());
                                    videoList.remove(i);
                                    i--;
                                    FileDataHelper.setFileIndexes(videoListWithoutAds);
                                }

                            ((MainActivity) getActivity()).actionMode.finish();
                            videoListAdapter.notifyDataSetChanged();
                            Toast.makeText(getActivity(), "Deleted selected videos ", Toast.LENGTH_SHORT).show();

                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        }
    }


    /**
     * The caller must show the returned dialog. A failed delete only closes the dialog and leaves
     * both lists unchanged.
     */
    public AlertDialog confirmDelete(MediaFile mediaFile, int position) {
        return new AlertDialog.Builder(getActivity())
                .setTitle("Delete")
                .setMessage("Do you want to delete following ?\n " + mediaFile.getFileName())
                .setPositiveButton("Delete", (dialog, which) -> {
                    if (deleteVideoFile(mediaFile)) {
                        // Removal uses fileIndex for videoListWithoutAds and the adapter position
                        // for videoList, then renumbers the remaining indexes before the adapter
                        // refreshes.
                        videoListWithoutAds.remove(mediaFile.getFileIndex());
                        videoList.remove(position);
                        FileDataHelper.setFileIndexes(videoListWithoutAds);
                        videoListAdapter.notifyDataSetChanged();
                        databaseHelper.checkDeletePath(mediaFile.getFileName());
                        // Passes the deleted file's name to checkDeletePath, then reloads
                        // MainActivity's recent videos.
                        MainActivity.loadRecentVideos(getActivity());
                        Toast.makeText(getActivity(), "Deleted: " + mediaFile.getFileName(), Toast.LENGTH_SHORT).show();
                        if (videoListAdapter.getItemCount() == 0) {
                            txt_no_video.setVisibility(View.VISIBLE);
                        } else {
                            txt_no_video.setVisibility(View.GONE);
                        }
                        // This check runs last, so it decides the final visibility of
                        // txt_no_video.
                        if (videoList.size() == 0) {
                            txt_no_video.setVisibility(View.VISIBLE);
                        } else {
                            txt_no_video.setVisibility(View.GONE);
                        }
                    }
                    dialog.dismiss();
                })
                .setNegativeButton("cancel", (dialog, which) -> dialog.dismiss())
                .create();
    }


    /**
     * Deletes the MediaStore row whose DATA column equals the path, passed as a selection
     * argument. Returns true when the provider reports at least one row deleted.
     */
    public boolean deleteVideoFile(MediaFile mediaFile) {
        return getActivity().getContentResolver().delete(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.DATA + "=?",
                new String[]{mediaFile.getPath()}) > 0;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK reply to the player request sends the whole task to the background.
        // Other results are ignored.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                getActivity().moveTaskToBack(true);

            }
        }
    }


}
