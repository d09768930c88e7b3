package com.prirara.nE2Link.utils.javabeans;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to hold a list of local versions of a library.
 *
 */
public class LibraryComp {

    /**
     * Constructor
     * @param id
     * @param nanoName
     * @param version
     */
    public LibraryComp(int id, String nanoName, String version) {
        // Field initializers run before this body, so versions is already an empty list when
        // addVersion is called.
        this.id = id;
        this.nanoName = nanoName;
        addVersion(version);
    }

    /**
     *
     * @return the id of this LibraryComp
     */
    public int getId() {
        return id;
    }
    int id = 0;

    /**
     * @return library name
     */
    public String getNanoName() {
        return nanoName;
    }
    public void setNanoName(String nanoName) {
        this.nanoName = nanoName;
    }

    String nanoName = "";

    /**
     * @return all available versions of this LibraryComp
     */
    public List<String> getVersions() {
        return versions;
    }
    /**
     * The given list is kept as is, not copied. Later addVersion and removeVersion calls modify
     * that same list.
     */
    public void setVersions(List<String> versions) {
        this.versions = versions;
    }
    List<String> versions = new ArrayList<>();

    /**
     * @return the most recently added of the {@link #versions available versions}
     */
    public String getLatestLocal() {
        return latestLocal;
    }
    public void setLatestLocal(String lastLocal) {
        this.latestLocal = lastLocal;
    }
    String latestLocal = "";


    /**
     * @return true if the library is marked as present on the nE2 otherwise false
     */
    public boolean isOnDevice() {
        return onDevice;
    }
    public void setOnDevice(boolean onDevice) {
        this.onDevice = onDevice;
    }
    boolean onDevice = false;

    /**
     * Duplicates are ignored. Re-adding a version that is already known does not make it
     * latestLocal again.
     */
    public void addVersion(String version)
      {
        if (!versions.contains(version)) {
            versions.add(version);
            latestLocal = version;
        }
    }

    /**
     * latestLocal is left unchanged, so it can still name the removed version.
     */
    public void removeVersion(String version)
      {
        if (versions.contains(version)) {
            versions.remove(version);
        }
    }
}
