/*
 * A data holder for one media file, filled through setters and read by the lists, players and
 * dialogs. Parcelling writes the fields in a fixed order and the Parcel constructor reads them
 * back in the same order: id, size, duration, six strings, two indexes, two flag bytes,
 * musicInfoString and resumePosition. Any field added to one side must be added at the same place
 * on the other. The thumbnail is neither parcelled nor serialized, so every copy that arrives
 * through an intent has none.
 */
package com.veltetor.josephvideoplayer.data;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One video or audio file of the media store. Lists of it travel in intents both as parcelables
 * and as a serializable ArrayList.
 */
public class MediaFile implements Parcelable, Serializable {

    private int id;
    private long size;
    /**
     * In milliseconds: FileDataHelper.getFileDurationFormated formats it for the rows, and the
     * player passes it along with the resume point.
     */
    private int duration;
    private String fileName;
    private String path;
    private String folderPath;
    private String folderName;
    private String artist;
    private String album;
    /**
     * The file's place in its list, set by FileDataHelper.setFileIndexes.
     */
    private int fileIndex;
    private int folderIndex;
    /**
     * Kept through both parcelling and serialization, so a passed list keeps its selection flags.
     */
    private boolean selected;
    private boolean deleted;
    private String musicInfoString;
    /**
     * Playback point in milliseconds taken from the VideoView, and saved by path in
     * AppPreferences.
     */
    private int resumePosition;
    /**
     * transient keeps the bitmap out of Java serialization, and writeToParcel skips it too, so it
     * is null after either kind of copy.
     */
    private transient Bitmap thumbnailBitmap;

    public MediaFile() {
    }

    /**
     * Reads must follow writeToParcel's order exactly, because a Parcel has no field names; one
     * step out of place shifts every later value.
     */
    protected MediaFile(Parcel in) {
        id = in.readInt();
        size = in.readLong();
        duration = in.readInt();
        fileName = in.readString();
        path = in.readString();
        folderPath = in.readString();
        folderName = in.readString();
        artist = in.readString();
        album = in.readString();
        fileIndex = in.readInt();
        folderIndex = in.readInt();
        // Booleans travel as single bytes, and any nonzero byte reads back as true.
        selected = in.readByte() != 0;
        deleted = in.readByte() != 0;
        musicInfoString = in.readString();
        resumePosition = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order of the Parcel constructor.
        dest.writeInt(id);
        dest.writeLong(size);
        dest.writeInt(duration);
        dest.writeString(fileName);
        dest.writeString(path);
        dest.writeString(folderPath);
        dest.writeString(folderName);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeInt(fileIndex);
        dest.writeInt(folderIndex);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (deleted ? 1 : 0));
        dest.writeString(musicInfoString);
        dest.writeInt(resumePosition);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Parcelable needs this static CREATOR to rebuild objects and arrays from a parcel.
     */
    public static final Creator<MediaFile> CREATOR = new Creator<MediaFile>() {
        @Override
        public MediaFile createFromParcel(Parcel in) {
            return new MediaFile(in);
        }

        @Override
        public MediaFile[] newArray(int size) {
            return new MediaFile[size];
        }
    };

    public void setId(int id) {
        this.id = id;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public int getFileIndex() {
        return fileIndex;
    }

    public void setFileIndex(int fileIndex) {
        this.fileIndex = fileIndex;
    }

    public int getFolderIndex() {
        return folderIndex;
    }

    public void setFolderIndex(int folderIndex) {
        this.folderIndex = folderIndex;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setMusicInfoString(String musicInfoString) {
        this.musicInfoString = musicInfoString;
    }

    public int getResumePosition() {
        return resumePosition;
    }

    public void setResumePosition(int resumePosition) {
        this.resumePosition = resumePosition;
    }

    public Bitmap getThumbnailBitmap() {
        return thumbnailBitmap;
    }
}
