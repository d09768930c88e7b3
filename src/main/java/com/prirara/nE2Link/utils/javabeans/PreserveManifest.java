/*
 * Holds a core version, a long date and a list of PreservedFile entries, each naming a location
 * and a file name.
 */
package com.prirara.nE2Link.utils.javabeans;

public class PreserveManifest
{
    private String coreVersion;
    private long date;
    /**
     * Stays null until setPreserve is called; the getter hands back the stored list itself.
     */
    private java.util.ArrayList<PreservedFile> preserve;

    public String getCoreVersion()
    {
        return this.coreVersion;
    }

    public final void setCoreVersion(String value)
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

    public java.util.ArrayList<PreservedFile> getPreserve()
    {
        return this.preserve;
    }

    public void setPreserve(java.util.ArrayList<PreservedFile> value)
    {
        this.preserve = value;
    }
}
