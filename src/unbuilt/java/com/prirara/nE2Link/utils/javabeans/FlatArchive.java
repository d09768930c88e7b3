/*
 * Describes one archive by location and file name, with a list of FlatFiles entries.
 * OsUpdateHelper walks every archive's files, looking for the name /system/update/update.bin.
 */
package com.prirara.nE2Link.utils.javabeans;

public class FlatArchive
{
    private String location;
    private String fileName;
    /**
     * Stays null until setFiles is called; getFiles returns this same list.
     */
    private java.util.ArrayList<FlatFiles> files;

    public String getLocation()
    {
        return this.location;
    }

    public void setLocation(String value)
    {
        this.location = value;
    }

    public String getFileName()
    {
        return this.fileName;
    }

    public void setFileName(String value)
    {
        this.fileName = value;
    }

    public java.util.ArrayList<FlatFiles> getFiles()
    {
        return this.files;
    }

    public void setFiles(java.util.ArrayList<FlatFiles> value)
    {
        this.files = value;
    }
}
