package com.veltetor.josephvideoplayer.helperClasses;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListPopupWindow;

import com.veltetor.josephvideoplayer.activities.adapters.VideosListRecyclerAdapter;
import com.veltetor.josephvideoplayer.data.MediaFile;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Builds the file option popup and the rename dialog, and formats durations and sizes for display.
 */
public class FileDataHelper {

    /**
     * Rows in this order: 0 properties, 1 rename, 2 delete. The callers switch on these positions.
     */
    public ListPopupWindow createFileSelectionOptions(Context context, View anchorView) {
        ListPopupWindow listPopupWindow = new ListPopupWindow(context);
        listPopupWindow.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1,
                new String[]{"Properties", "Rename", "Delete"}));
        listPopupWindow.setAnchorView(anchorView);
        listPopupWindow.setModal(true);
        return listPopupWindow;
    }

    /**
     * The edit text is filled with the name. Callers replace the positive button's listener after
     * show(), so the dialog stays open on bad input.
     */
    public AlertDialog createRenameDialog(Context context, String name, EditText editText) {
        editText.setText(name);
        return new AlertDialog.Builder(context)
                .setTitle("Rename")
                .setView(editText)
                .setPositiveButton("Rename", null)
                .setNegativeButton("cancel", (dialog, which) -> dialog.dismiss())
                .create();
    }

    /**
     * For example, 65000 gives "01:05" and 3725000 gives "1:02:05".
     */
    public static String getFileDurationFormated(long millis) {
        long seconds = millis / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static String getFileSize(long bytes) {
        return VideosListRecyclerAdapter.readableFileSize(bytes);
    }

    /**
     * Sets each file's fileIndex to its place in the list, which is the index a tap sends to the
     * player and the lists' deletes and renames use.
     */
    public static void setFileIndexes(ArrayList<?> mediaFiles) {
        for (int i = 0; i < mediaFiles.size(); i++) {
            ((MediaFile) mediaFiles.get(i)).setFileIndex(i);
        }
    }
}
