/*
 * Mutable bean holding one file name together with its checksum string.
 */
package com.prirara.nE2Link.utils.javabeans;

public class FlatFiles {
    private String fileName;
    private String checksum;

    public FlatFiles() {}

    /**
     * Takes the checksum first and the file name second, opposite to the field order, so
     * positional callers must follow this order.
     */
    public FlatFiles(String checksum, String fileName) {
        this.checksum = checksum;
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String value) {
        this.fileName = value;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String value) {
        this.checksum = value;
    }
}
