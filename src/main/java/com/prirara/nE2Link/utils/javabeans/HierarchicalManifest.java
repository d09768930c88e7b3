/*
 * Holds a manifest's core version, a long date, a restore-from-device flag and a list of
 * sub-manifest entries, through plain accessors that store and return values as given.
 * OsUpdateHelper reads the core version to pick the OS binary whose file name carries that same
 * version.
 */
package com.prirara.nE2Link.utils.javabeans;

public class HierarchicalManifest
{
    private String coreVersion;
    private long date;
    private boolean restoreFromDevice;
    /**
     * Stays null until setSubManifests is called; getSubManifests returns this same list object,
     * so changes made through it change this manifest.
     */
    private java.util.ArrayList<HierarchicalSubManifests> subManifests;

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

    public final boolean getRestoreFromDevice()
    {
        return this.restoreFromDevice;
    }

    public void setRestoreFromDevice(boolean value)
    {
        this.restoreFromDevice = value;
    }

    public java.util.ArrayList<HierarchicalSubManifests> getSubManifests()
    {
        return this.subManifests;
    }

    public void setSubManifests(java.util.ArrayList<HierarchicalSubManifests> value)
    {
        this.subManifests = value;
    }

    @Override
    public String toString()
    {
        // Only coreVersion is shown, with no space after the equals sign, so a version of 2.1
        // prints "HierarchicalManifest coreVersion =2.1".
        return "HierarchicalManifest coreVersion =" + coreVersion;
    }
}
