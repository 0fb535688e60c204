/*
 * Keeps a SQLite table of recently played media files in the "playit" database, one row per insert
 * with an autoincrement id. Callers check for a file name with checkPath, then either insert a new
 * row or overwrite the first row with that name through updateRecentVideo. getAllData reads back
 * the three rows with the highest ids as MediaFile objects. checkDeletePath removes a row by file
 * name and also removes the matching item from MainActivity.recentAdapter, so the database and the
 * shown list change together.
 */
package com.veltetor.josephvideoplayer.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.veltetor.josephvideoplayer.activities.MainActivity;
import com.veltetor.josephvideoplayer.data.MediaFile;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {
    /*
     * Recent Listing table
     * */
    private static final String DATABASE_TABLE = "tbl_recent";
    /**
     * These public fields are the column names used both in the CREATE TABLE statement and in
     * every ContentValues and cursor lookup, so renaming one changes the schema.
     */
    public static String DATABASE_NAME = "playit";
    public static String ID = "id";
    public static String album = "album";
    public static String artist = "artist";
    public static String duration = "duration";
    public static String fileIndex = "fileIndex";
    public static String fileName = "fileName";
    public static String folderIndex = "folderIndex";
    public static String folderName = "folderName";
    public static String folderPath = "folderPath";
    public static String isDeleted = "isDeleted";
    public static String isSelected = "isSelected";
    public static String musicInfoString = "musicInfoString";
    public static String path = "path";
    public static String resumePosition = "resumePosition";
    public static String size = "size";

    /**
     * Schema version 1; raising it runs onUpgrade.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(" CREATE TABLE  " + DATABASE_TABLE + " ("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + album + " TEXT NOT NULL, "
                + artist + " TEXT NOT NULL, "
                + fileIndex + " TEXT NOT NULL, "
                + fileName + " TEXT NOT NULL, "
                + folderIndex + " INTEGER NOT NULL, "
                + folderName + " TEXT NOT NULL, "
                + folderPath + " TEXT NOT NULL, "
                + isDeleted + " BOOLEAN NOT NULL, "
                + isSelected + " BOOLEAN NOT NULL, "
                + musicInfoString + " TEXT NOT NULL, "
                + path + " TEXT NOT NULL, "
                + resumePosition + " INTEGER NOT NULL, "
                + size + " INTEGER NOT NULL, "
                + duration + " INTEGER NOT NULL);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table and recreates it empty, so every stored recent entry is lost.
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
        onCreate(db);
    }


    /**
     * Every column is NOT NULL, so a null string argument makes the insert fail and no row is
     * added.
     */
    public void insertRecentVideo(String album, String artist, String fileName, int fileIndex,
                                  String folderName, int folderIndex, String folderPath, boolean isDeleted,
                                  boolean isSelected, String path, int resumePosition, long size, int duration) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // The parameters shadow the static column-name fields of the same names, so this.album
        // names the column while the bare album is the value.
        contentValues.put(this.album, album);
        contentValues.put(this.artist, artist);
        contentValues.put(this.fileName, fileName);
        contentValues.put(this.fileIndex, fileIndex);
        contentValues.put(this.folderName, folderName);
        contentValues.put(this.folderIndex, folderIndex);
        contentValues.put(this.folderPath, folderPath);
        contentValues.put(this.isDeleted, isDeleted);
        contentValues.put(this.isSelected, isSelected);
        // This column is always written as "0" and takes no argument.
        contentValues.put(this.musicInfoString, "0");
        contentValues.put(this.path, path);
        contentValues.put(this.resumePosition, resumePosition);
        contentValues.put(this.size, size);
        contentValues.put(this.duration, duration);
        db.insert(DATABASE_TABLE, null, contentValues);
    }

    /**
     * Finds the row by fileName and overwrites every column of the first match, including fileName
     * itself.
     */
    public void updateRecentVideo(String album, String artist, String fileName, int fileIndex,
                                  String folderName, int folderIndex, String folderPath, boolean isDeleted,
                                  boolean isSelected, String path, int resumePosition, long size, int duration) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM tbl_recent where fileName = ?", new String[]{String.valueOf(fileName)});
        String rowId = "";
        // If no row matches, rowId stays empty, the where clause matches no row, and nothing is
        // updated.
        if (cursor.moveToNext()) {
            rowId = String.valueOf(cursor.getInt(cursor.getColumnIndex(ID)));
        }
        cursor.close();
        ContentValues contentValues = new ContentValues();
        contentValues.put(this.album, album);
        contentValues.put(this.artist, artist);
        contentValues.put(this.fileName, fileName);
        contentValues.put(this.fileIndex, fileIndex);
        contentValues.put(this.folderName, folderName);
        contentValues.put(this.folderIndex, folderIndex);
        contentValues.put(this.folderPath, folderPath);
        contentValues.put(this.isDeleted, isDeleted);
        contentValues.put(this.isSelected, isSelected);
        contentValues.put(this.musicInfoString, "0");
        contentValues.put(this.path, path);
        contentValues.put(this.resumePosition, resumePosition);
        contentValues.put(this.size, size);
        contentValues.put(this.duration, duration);
        // With no matching row the id argument is empty, the where clause matches nothing and the
        // call changes no row.
        db.update(DATABASE_TABLE, contentValues, "id = ?", new String[]{rowId});
    }

    // Returns the three most recently added entries.
    public ArrayList<MediaFile> getAllData() {
        ArrayList<MediaFile> recentFiles = new ArrayList<>();
        // Ordering by id descending with limit "3" picks the newest inserts: with ids 1 to 5
        // stored, rows 5, 4 and 3 come back in that order.
        Cursor query = getReadableDatabase().query(DATABASE_TABLE, null, null, null, null, null, ID + " DESC", "3");
        if (query.moveToFirst()) {
            do {
                MediaFile mediaFile = new MediaFile();
                mediaFile.setAlbum(query.getString(query.getColumnIndex(album)));
                mediaFile.setArtist(query.getString(query.getColumnIndex(artist)));
                // The stored isDeleted and isSelected values are not read back; every returned
                // item has both set to false.
                mediaFile.setDeleted(false);
                mediaFile.setDuration(query.getInt(query.getColumnIndex(duration)));
                mediaFile.setFileIndex(query.getInt(query.getColumnIndex(fileIndex)));
                mediaFile.setFileName(query.getString(query.getColumnIndex(fileName)));
                mediaFile.setFolderIndex(query.getInt(query.getColumnIndex(folderIndex)));
                mediaFile.setFolderName(query.getString(query.getColumnIndex(folderName)));
                mediaFile.setFolderPath(query.getString(query.getColumnIndex(folderPath)));
                mediaFile.setMusicInfoString(query.getString(query.getColumnIndex(musicInfoString)));
                mediaFile.setPath(query.getString(query.getColumnIndex(path)));
                mediaFile.setResumePosition(query.getInt(query.getColumnIndex(resumePosition)));
                mediaFile.setSelected(false);
                mediaFile.setSize(query.getLong(query.getColumnIndex(size)));
                recentFiles.add(mediaFile);
            } while (query.moveToNext());
        }
        query.close();
        return recentFiles;
    }


    /**
     * Matches on the fileName column, not path, and returns true if at least one row has that
     * name.
     */
    public boolean checkPath(String name) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM tbl_recent where fileName=?", new String[]{String.valueOf(name)});
        boolean found = cursor.getCount() > 0;
        cursor.close();
        return found;
    }

    /**
     * Deletes the first row with this file name and returns true only if a row was removed. It
     * also tells MainActivity.recentAdapter to drop the item at that name's position among the
     * three newest entries, when it is among them.
     */
    public boolean checkDeletePath(String filename) {
        // The newest three names are collected before deleting, so the index sent to the adapter
        // is the item's position in the list as it was shown: with newest names c, b, a, deleting
        // b removes adapter item 1.
        ArrayList<MediaFile> allData = getAllData();
        ArrayList<String> fileNames = new ArrayList<>();
        boolean deleted = false;
        for (int i = 0; i < allData.size(); i++) {
            fileNames.add(allData.get(i).getFileName());
        }
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + DATABASE_TABLE + " where fileName = ?", new String[]{String.valueOf(filename)});
        if (cursor.moveToNext()) {
            int rowId = cursor.getInt(cursor.getColumnIndex(ID));
            // Deletes only the first matching row by its id; other rows with the same file name
            // stay.
            if (db.delete(DATABASE_TABLE, ID + "=" + rowId, null) > 0) {
                deleted = true;
            }
            Log.v("getposss", String.valueOf(fileNames.indexOf(filename)));
            // A name that is not among the three newest entries is not shown, so nothing is removed.
            if (fileNames.indexOf(filename) >= 0) {
                // MainActivity.recentAdapter must already be set when a shown name is deleted,
                // since this reaches it statically.
                MainActivity.recentAdapter.onRemoveItem(fileNames.indexOf(filename));
            }
        }
        cursor.close();
        return deleted;
    }
}
