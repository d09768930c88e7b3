/*
 * Mutable bean at the top of the flat structure, holding a core version string, a long date value
 * and a list of FlatArchive entries.
 */
package com.prirara.nE2Link.utils.javabeans;

import java.util.ArrayList;

public class FlatManifest {
    private String coreVersion;
    private long date;
    private ArrayList<FlatArchive> archive;

    /**
     * Leaves archive null until setArchive or the full constructor supplies a list.
     */
    public FlatManifest() {}

    /**
     * The archive list is kept by reference.
     */
    public FlatManifest(String coreVersion, long date, ArrayList<FlatArchive> archive) {
        this.coreVersion = coreVersion;
        this.date = date;
        this.archive = archive;
    }

    public String getCoreVersion() {
        return coreVersion;
    }

    public void setCoreVersion(String value) {
        this.coreVersion = value;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long value) {
        this.date = value;
    }

    public ArrayList<FlatArchive> getArchive() {
        return archive;
    }

    public void setArchive(ArrayList<FlatArchive> value) {
        this.archive = value;
    }
}
