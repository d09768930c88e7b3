/*
 * Mutable bean pairing an archive's location and file name with its list of FlatFiles entries;
 * plain getters and setters expose every field.
 */
package com.prirara.nE2Link.utils.javabeans;

import java.util.ArrayList;

public class FlatArchive {
    private String location;
    private String fileName;
    private ArrayList<FlatFiles> files;

    public FlatArchive() {}
    /**
     * Keeps the given list reference, not a copy, so later changes by the caller show through
     * getFiles.
     */
    public FlatArchive(String location, String fileName, ArrayList<FlatFiles> files) {
        this.location = location;
        this.fileName = fileName;
        this.files = files;
    }
    public String getLocation() { return location; }
    public void setLocation(String value) { this.location = value; }
    public String getFileName() { return fileName; }
    public void setFileName(String value) { this.fileName = value; }
    public ArrayList<FlatFiles> getFiles() { return files; }
    public void setFiles(ArrayList<FlatFiles> value) { this.files = value; }
}
