/*
 * Builds ListView rows from a list of folders and a parallel list of file lists, where one
 * position indexes both. The row's count comes from the size of the matching file list, not from
 * the folder's own counter. The label reads "Audios" when folderType contains "audio" and "Videos"
 * otherwise.
 */
package com.veltetor.josephvideoplayer.view_controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.veltetor.josephvideoplayer.R;
import com.veltetor.josephvideoplayer.data.MediaFile;
import com.veltetor.josephvideoplayer.data.MediaFolder;

import java.util.ArrayList;

/**
 * ListView rows for folders: the folder name and how many files it holds.
 */
public class FolderAdapter extends ArrayAdapter<MediaFolder> {

    private final int resource;
    private final String folderType;
    /**
     * Parallel to the folder list: the entry at a position must hold that folder's files, and the
     * list must be at least as long as the folder list.
     */
    private final ArrayList<ArrayList<MediaFile>> mediaFiles;

    public FolderAdapter(Context context, int resource, ArrayList<MediaFolder> mediaFolders, String folderType,
                         ArrayList<ArrayList<MediaFile>> mediaFiles) {
        super(context, resource, mediaFolders);
        this.resource = resource;
        this.folderType = folderType;
        this.mediaFiles = mediaFiles;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; every text is set again below, so no value from the
        // earlier row remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.folder_name)).setText(getItem(position).getDisplayName());
        ((TextView) convertView.findViewById(R.id.no_of_videos)).setText(mediaFiles.get(position).size()
                + (folderType.contains("audio") ? " Audios" : " Videos"));
        // The returned row shows, for example, "12 Audios" for a folder whose file list has 12
        // entries and a folderType containing "audio".
        return convertView;
    }
}
