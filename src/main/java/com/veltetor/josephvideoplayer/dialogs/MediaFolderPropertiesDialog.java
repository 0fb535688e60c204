/*
 * Builds and shows an AlertDialog at once from a MediaFolder's fields. The class is not itself a
 * dialog and keeps no reference to the one it shows.
 */
package com.veltetor.josephvideoplayer.dialogs;

import android.app.AlertDialog;
import android.content.Context;

import com.veltetor.josephvideoplayer.data.MediaFolder;
import com.veltetor.josephvideoplayer.helperClasses.FileDataHelper;

/**
 * Shows a folder's name, path, number of files, total size and total duration as soon as it is
 * constructed.
 */
public class MediaFolderPropertiesDialog {

    public MediaFolderPropertiesDialog(Context context, MediaFolder mediaFolder) {
        // Size is in bytes and duration in milliseconds, both formatted by FileDataHelper; for
        // example, a total of 90000 shows as "01:30".
        new AlertDialog.Builder(context)
                .setTitle("Properties")
                .setMessage("Name: " + mediaFolder.getDisplayName()
                        + "\nPath: " + mediaFolder.getPath()
                        + "\nFiles: " + mediaFolder.getNumberOfMediaFiles()
                        + "\nSize: " + FileDataHelper.getFileSize(mediaFolder.getMediaSize())
                        + "\nDuration: " + FileDataHelper.getFileDurationFormated(mediaFolder.getMediaDuration()))
                .setPositiveButton("OK", (dialog, which) -> dialog.dismiss())
                .show();
    }
}
