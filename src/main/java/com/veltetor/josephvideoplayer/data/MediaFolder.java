/*
 * A data holder for one folder, with its path, display name, file count, total size and total
 * duration, plus the list of its media files.
 */
package com.veltetor.josephvideoplayer.data;

import java.util.ArrayList;

/**
 * A folder of media files. Callers add a folder's first file without counting it and count each
 * later one, so a new folder starts at one file.
 */
public class MediaFolder {

    private String path;
    private String displayName;
    /**
     * setNumberOfMediaFiles replaces this value, and nothing here ties it to the size of
     * mediaFiles.
     */
    private int numberOfMediaFiles = 1;
    /**
     * Total bytes of the folder's files; the properties dialog formats it with
     * FileDataHelper.getFileSize.
     */
    private long mediaSize;
    /**
     * Total length in milliseconds, formatted for display by
     * FileDataHelper.getFileDurationFormated.
     */
    private long mediaDuration;
    private int folderIndex;
    /**
     * Final and handed out directly by getMediaFiles, so callers fill this very list rather than a
     * copy.
     */
    private final ArrayList<MediaFile> mediaFiles = new ArrayList<>();

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getNumberOfMediaFiles() {
        return numberOfMediaFiles;
    }

    public void setNumberOfMediaFiles(int numberOfMediaFiles) {
        this.numberOfMediaFiles = numberOfMediaFiles;
    }

    public long getMediaSize() {
        return mediaSize;
    }

    public void setMediaSize(long mediaSize) {
        this.mediaSize = mediaSize;
    }

    public long getMediaDuration() {
        return mediaDuration;
    }

    public void setMediaDuration(long mediaDuration) {
        this.mediaDuration = mediaDuration;
    }

    public void setFolderIndex(int folderIndex) {
        this.folderIndex = folderIndex;
    }

    public ArrayList<MediaFile> getMediaFiles() {
        return mediaFiles;
    }
}
