/*
 * Holds the five display strings, already formatted by the caller, that MediaFilePropertiesDialog
 * copies unchanged into its text views.
 */
package com.veltetor.josephvideoplayer.data;

/**
 * The texts that MediaFilePropertiesDialog shows for one file.
 */
public class PropertiesModel {

    private String fileName;
    private String location;
    /**
     * Display text such as "01:05", not a number of milliseconds.
     */
    private String duration;
    private String size;
    /**
     * Free text shown as given; the dialog does not check or format it.
     */
    private String resolution;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }
}
