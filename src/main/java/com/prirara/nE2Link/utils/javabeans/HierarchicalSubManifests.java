/*
 * Mutable bean describing one sub-manifest by its file name, location and signature string, each
 * held as given behind plain getters and setters.
 */
package com.prirara.nE2Link.utils.javabeans;

public class HierarchicalSubManifests {
    private String location;
    private String fileName;
    private String signature;

    public HierarchicalSubManifests() {}

    /**
     * Argument order is fileName, location, signature, which differs from the field order, so
     * positional calls must follow it.
     */
    public HierarchicalSubManifests(String fileName, String location, String signature) {
        this.fileName = fileName;
        this.location = location;
        this.signature = signature;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String value) {
        this.location = value;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String value) {
        this.fileName = value;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String value) {
        this.signature = value;
    }
}
