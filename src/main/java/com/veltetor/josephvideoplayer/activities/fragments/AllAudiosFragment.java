/*
 * Lists every audio file the MediaStore reports, opens one in MusicPlayerActivity on tap, and
 * offers properties, rename and delete per file, plus share and delete of several selected files.
 * init_phone_video_grid queries the provider, and setMediaFolderData turns each row into a
 * MediaFile held in both videoList and videoListWithoutAds, which share the same objects. Adapter
 * positions index videoList, while each MediaFile's fileIndex indexes videoListWithoutAds. Rename
 * and delete update both lists, and deletes renumber the indexes so the two stay aligned. Rename
 * and delete first check write permission and do nothing when it is missing.
 */
package com.veltetor.josephvideoplayer.activities.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltetor.josephvideoplayer.R;
import com.veltetor.josephvideoplayer.activities.MainActivity;
import com.veltetor.josephvideoplayer.activities.MusicPlayerActivity;
import com.veltetor.josephvideoplayer.activities.adapters.AudiosListRecyclerAdapter;
import com.veltetor.josephvideoplayer.data.MediaFile;
import com.veltetor.josephvideoplayer.data.PropertiesModel;
import com.veltetor.josephvideoplayer.dialogs.MediaFilePropertiesDialog;
import com.veltetor.josephvideoplayer.helperClasses.FileDataHelper;
import com.veltetor.josephvideoplayer.view_controllers.ListItemClickListener;

import java.io.File;
import java.util.ArrayList;

public class AllAudiosFragment extends Fragment implements ListItemClickListener {


    RecyclerView recylerViewVideos;
    TextView txt_no_video;
    AudiosListRecyclerAdapter videoListAdapter;
    /**
     * Backs the adapter and is passed whole to the player; positions from the adapter index this
     * list.
     */
    ArrayList<Object> videoList;
    /**
     * Holds the same MediaFile objects as videoList. Each entry's fileIndex is its slot in this
     * list, renumbered after each delete, and rename and delete use that slot to keep the two
     * lists in step.
     */
    ArrayList<Object> videoListWithoutAds;
    private Cursor mediaCursor;
    /**
     * Row count of the last query, or 0 when the query gave no cursor; setMediaFolderData reads
     * rows only when it is above 0.
     */
    int count = 0;

    public AllAudiosFragment() {

        videoList = new ArrayList<>();
        videoListWithoutAds = new ArrayList<>();


    }


    @Override
    public void onItemClicked(int index, View view) {
        // The player gets the index and the whole list. onActivityResult acts only on code 100, so
        // this request's result goes to super alone.
        Intent intent = new Intent(getActivity(), MusicPlayerActivity.class);
        intent.putExtra("ITEM_POSITION", index);
        intent.putExtra("FOLDER_ITEMS", videoList);
        startActivityForResult(intent, 1002);

    }

    public void deselectAll() {

        videoListAdapter.deselectAll();
    }


    /**
     * The cast requires the fragment to be hosted by MainActivity, whose action mode is then
     * started.
     */
    @Override
    public void onItemLongClicked(int index, View view) {

        ((MainActivity) getActivity()).setActionMode();

    }

    @Override
    public void onItemOptions(int position, View view) {
        showCustomPopUpMenu(view, position);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_all_videos, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both views must be found before init_phone_video_grid, which hands txt_no_video to the
        // adapter and attaches the adapter to the RecyclerView.
        txt_no_video = view.findViewById(R.id.txt_no_video);

        recylerViewVideos = view.findViewById(R.id.PhoneVideoList);


        init_phone_video_grid();
    }


    private void init_phone_video_grid() {
        System.gc();
        String[] proj = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.SIZE, MediaStore.Audio.AudioColumns.DURATION, MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.Media.ALBUM};
        // No selection and no sort order are given, so every audio row comes back in the
        // provider's order. The cursor is closed once the list is built.
        mediaCursor = getActivity().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, null, null,
                null);
        // A null cursor, which query can return, is treated as zero rows.
        count = mediaCursor != null ? mediaCursor.getCount() : 0;
        setMediaFolderData();
        if (mediaCursor != null) {
            // Closed right after the list is built; nothing reads the cursor afterwards.
            mediaCursor.close();
        }
        // With no rows no adapter is created, so videoListAdapter keeps its earlier value and
        // txt_no_video keeps the visibility the layout gives it.
        if (videoList.size() <= 0) {
            return;
        }

        videoListAdapter = new AudiosListRecyclerAdapter(getActivity(), videoList, this, txt_no_video);
        recylerViewVideos.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        recylerViewVideos.setItemAnimator(new DefaultItemAnimator());
        recylerViewVideos.setAdapter(videoListAdapter);

    }

    private void setMediaFolderData() {
        // Both lists are rebuilt, so each fileIndex matches the same slot in both.
        videoList = new ArrayList<>();
        videoListWithoutAds = new ArrayList<>();
        int index = 0;

        if (mediaCursor != null && count > 0) {

            while (mediaCursor.moveToNext()) {

                MediaFile mediaFile = new MediaFile();

                // These Video.Media constants name the same columns (_data, _display_name, _id,
                // _size, duration) as the Audio ones in the projection.
                final String path = mediaCursor.getString(mediaCursor.getColumnIndex(MediaStore.Video.Media.DATA));
                String fileName = mediaCursor.getString(mediaCursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                mediaFile.setId(mediaCursor.getInt(mediaCursor.getColumnIndex(MediaStore.Video.Media._ID)));
                mediaFile.setSize(mediaCursor.getLong(mediaCursor.getColumnIndex(MediaStore.Video.Media.SIZE)));
                mediaFile.setDuration(mediaCursor.getInt(mediaCursor.getColumnIndex(MediaStore.Video.Media.DURATION)));
                mediaFile.setArtist(mediaCursor.getString(mediaCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
                mediaFile.setAlbum(mediaCursor.getString(mediaCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
                // fileIndex is the row's slot in both lists, counting from 0.
                mediaFile.setFileIndex(index);
                mediaFile.setFileName(fileName);
                mediaFile.setPath(path);
                // The folder is the path with "/" plus the file name removed, and its last segment
                // is the folder name. For "/storage/Music/song.mp3" and "song.mp3" this gives
                // "/storage/Music" and "Music".
                final String FolderPath = path.replace("/" + fileName, "");
                mediaFile.setFolderPath(FolderPath);
                String FolderName = FolderPath.substring(FolderPath.lastIndexOf("/") + 1);
                mediaFile.setFolderName(FolderName);
                videoList.add(mediaFile);

                videoListWithoutAds.add(mediaFile);
                index++;

            }
        }

    }


    private void showCustomPopUpMenu(View rootView, int position) {

        ListPopupWindow listPopupWindow = new FileDataHelper().createFileSelectionOptions(getActivity(), rootView);
        // position indexes videoList, the list the adapter shows.
        final MediaFile mediaFile = (MediaFile) videoList.get(position);
        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // Choice 0 shows properties, 1 renames and 2 deletes. Rename and delete run only
                // when write permission is already held; otherwise a request is made and the user
                // must pick the action again.
                switch (i) {
                    case 0:
                        showProperties(rootView, mediaFile, position);
                        break;
                    case 1:
                        if (isStoragePermissionGranted()) {
                            renameDialog(mediaFile, position);
                        }
                        break;
                    case 2:
                        if (isStoragePermissionGranted()) {
                            AlertDialog alertDialog = confirmDelete(mediaFile, position);
                            alertDialog.show();
                        }
                        break;

                }
                // The popup closes after any choice, including ones the switch ignores.
                listPopupWindow.dismiss();
            }
        });
        listPopupWindow.show();
    }

    public void showProperties(View view, MediaFile mediaFile, int position) {
        try {
            PropertiesModel propertiesModel = new PropertiesModel();

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            // A file that was moved or can't be read still shows its properties, without a
            // resolution.
            try {
                retriever.setDataSource(mediaFile.getPath());
            } catch (Exception e) {
                e.printStackTrace();
            }
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String resolution = width + " x " + height;
            // Released once both keys are read, before the dialog is built.
            retriever.release();

            propertiesModel.setResolution(resolution);

            propertiesModel.setFileName(mediaFile.getFileName());
            propertiesModel.setLocation(mediaFile.getPath());
            propertiesModel.setDuration(FileDataHelper.getFileDurationFormated(mediaFile.getDuration()));
            propertiesModel.setSize(FileDataHelper.getFileSize(mediaFile.getSize()));
            new MediaFilePropertiesDialog(getActivity(), propertiesModel);
        } catch (Throwable thrown) {
            // Any throwable from the block is passed on unchanged through rethrow, checked or not.
            throw rethrow(thrown);
        }
    }

    public boolean isStoragePermissionGranted() {
        // From API 23 write access is a runtime permission. When it isn't held, the request uses
        // code 1 and false is returned, so the caller drops the action; onRequestPermissionsResult
        // only calls super, so nothing retries once the user answers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = getActivity().checkSelfPermission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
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
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    public void renameDialog(final MediaFile mediaFile, final int position) {
        final EditText editText = new EditText(getActivity());
        // The name without its extension. A name with no dot is taken whole.
        final String renameValue = mediaFile.getFileName().contains(".") ? mediaFile.getFileName().substring(0, mediaFile.getFileName().lastIndexOf('.')) : mediaFile.getFileName();

        AlertDialog dialog = new FileDataHelper().createRenameDialog(getActivity(), renameValue, editText);
        // Puts the cursor at the end of the prefilled name.
        editText.setSelection(editText.getText().length());
        // The dialog must be shown before getButton returns its positive button. The listener set
        // here replaces the default one, so the dialog stays open until dismiss is set.
        dialog.show();
        Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean dismiss = false;
                String newName = editText.getText().toString().trim();


                // The original is rebuilt from folder path and file name rather than taken from
                // getPath.
                File fileOriginal = new File(mediaFile.getFolderPath(), mediaFile.getFileName());

                fileOriginal.setWritable(true);

                // Builds the new name from the input and the old extension. For example,
                // "song.mp3" with the input "tune" becomes "tune.mp3".
                File fileNew = new File(mediaFile.getFolderPath(), newName + mediaFile.getFileName().substring(renameValue.length()));

                // Checks run in order: empty input is refused, an unchanged name just closes, a
                // taken name is refused, and only then is the file renamed. A failed renameTo
                // keeps the dialog open with an error.
                if (newName.isEmpty()) {
                    editText.setError("Invalid input");
                } else if (newName.equals(renameValue)) {
                    dismiss = true;

                } else if (fileNew.exists()) {
                    editText.setError("File name already exists");
                } else {
                    if (fileOriginal.renameTo(fileNew)) {
                        dismiss = true;
                        ((MediaFile) videoList.get(position)).setFileName(fileNew.getName());
                        ((MediaFile) videoList.get(position)).setPath(fileNew.getPath());

                        // Both lists hold the same object, so the fileIndex lookup reaches the
                        // entry just updated.
                        MediaFile mediaFileUpdated = (MediaFile) videoList.get(position);
                        ((MediaFile) videoListWithoutAds.get(mediaFileUpdated.getFileIndex())).setFileName(mediaFileUpdated.getFileName());
                        ((MediaFile) videoListWithoutAds.get(mediaFileUpdated.getFileIndex())).setPath(mediaFileUpdated.getPath());

                        // Scan broadcasts for the old and the new path let the media store drop
                        // the old entry and index the new one.
                        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(fileOriginal)));
                        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(fileNew)));
                        videoListAdapter.notifyDataSetChanged();

                        // The message shows the new name without its extension.
                        Toast.makeText(getContext(), "Renamed file to: " + newName, Toast.LENGTH_SHORT).show();

                    } else {
                        editText.setError("Invalid format");
                    }
                }
                if (dismiss) {
                    dialog.dismiss();

                }

            }
        });

    }

    public void sendSelected() {
        ArrayList<MediaFile> selectedVideoList = videoListAdapter.getSelected();
        // Does nothing when no row is selected.
        if (selectedVideoList.size() > 0) {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND_MULTIPLE);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.setType("audio/*");
            ArrayList<Uri> videoUriList = new ArrayList<>();
            for (MediaFile mediaFile : selectedVideoList) {
                // Each file becomes a content Uri through the FileProvider whose authority is the
                // package name, and the read-grant flag lets the receiving app open them.
                videoUriList.add(FileProvider.getUriForFile(getActivity(), getActivity().getPackageName(), new File(mediaFile.getPath())));
            }
            share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, videoUriList);
            startActivity(share);
        }
    }

    public void deleteSelected() {
        final ArrayList<MediaFile> selectedVideoList = videoListAdapter.getSelected();
        if (selectedVideoList.size() > 0) {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                    .setTitle("Delete")
                    .setMessage("Do you want to delete selected videos?").setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Every selected file is deleted first and marked with the result, so
                            // files whose delete failed stay listed and selected.
                            for (int i = 0; i < selectedVideoList.size(); i++) {
                                selectedVideoList.get(i).setDeleted(deleteVideoFile(selectedVideoList.get(i)));
                            }

                            for (int i = 0; i < videoList.size(); i++) {
                                if (videoList.get(i) instanceof MediaFile) {
                                    if (((MediaFile) videoList.get(i)).isDeleted()) {
                                        // Removal from videoListWithoutAds uses fileIndex, and the
                                        // indexes are renumbered right after, so the next removal
                                        // finds the right slot. With [A0, B1, C2] and B and C
                                        // deleted: B removes slot 1 leaving [A, C], C is
                                        // renumbered to 1, then C removes slot 1.
                                        videoListWithoutAds.remove(((MediaFile) videoList.get(i)).getFileIndex());
                                        videoList.remove(i);
                                        // the next entry has moved into slot i
                                        i--;
                                        FileDataHelper.setFileIndexes(videoListWithoutAds);
                                    }
                                }
                            }
                            ((MainActivity) getActivity()).actionMode.finish();
                            videoListAdapter.notifyDataSetChanged();
                            Toast.makeText(getActivity(), "Deleted selected videos ", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    }).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).create();

            alertDialog.show();
        }
    }

    public AlertDialog confirmDelete(final MediaFile mediaFile, final int position) {

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle("Delete")
                .setMessage("Do you want to delete following josephvideoplayer?\n " + mediaFile.getFileName()).setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // On a failed delete the lists are left untouched and the dialog simply
                        // closes.
                        if (deleteVideoFile(mediaFile)) {
                            // videoListWithoutAds is indexed by fileIndex and videoList by adapter
                            // position; the indexes are renumbered after both removals.
                            videoListWithoutAds.remove(mediaFile.getFileIndex());
                            videoList.remove(position);
                            FileDataHelper.setFileIndexes(videoListWithoutAds);
                            videoListAdapter.notifyDataSetChanged();
                            // The empty-list label is set here too, after the redraw.
                            if (videoListAdapter.getItemCount() == 0) {
                                txt_no_video.setVisibility(View.VISIBLE);
                            } else {
                                txt_no_video.setVisibility(View.GONE);
                            }
                            Toast.makeText(getActivity(), "Deleted: " + mediaFile.getFileName(), Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).create();

        // Returned without being shown; the caller shows it.
        return alertDialog;
    }


    public boolean deleteVideoFile(MediaFile mediaFile) {
        // Deletes the audio MediaStore row whose DATA column equals the file's path; true means at
        // least one row was removed.
        return getActivity().getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.DATA + "=?", new String[]{mediaFile.getPath()}) > 0;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 100 with RESULT_OK is acted on, and it moves the whole task to the
        // background.
        if ((requestCode == 100) && (resultCode == Activity.RESULT_OK)) {
            getActivity().moveTaskToBack(true);

        }

    }

    // Rethrows any throwable, checked ones included, without wrapping it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked and T is erased, so no check runs and the throwable leaves as it
        // is. At the call site T is inferred as RuntimeException, so no throws clause is needed,
        // and the return type lets callers write throw rethrow(...).
        throw (T) thrown;
    }


}
