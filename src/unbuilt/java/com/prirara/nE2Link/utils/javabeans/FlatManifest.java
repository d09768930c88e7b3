/*
 * Holds a core version, a long date and the FlatArchive entries of a flat file manifest.
 * OsUpdateHelper takes one from ManifestHelper.getFilesManifestFile and searches its archives for
 * the OS update binary.
 */
package com.prirara.nE2Link.utils.javabeans;

public class FlatManifest
{
    private String coreVersion;
    private long date;
    /**
     * Stays null until setArchive is called.
     */
    private java.util.ArrayList<FlatArchive> archive;

    public String getCoreVersion()
    {
        return this.coreVersion;
    }

    public void setCoreVersion(String value)
    {
        this.coreVersion = value;
    }

    public long getDate()
    {
        return this.date;
    }

    public void setDate(long value)
    {
        this.date = value;
    }

    public java.util.ArrayList<FlatArchive> getArchive()
    {
        return this.archive;
    }

    public void setArchive(java.util.ArrayList<FlatArchive> value)
    {
        this.archive = value;
    }
}
