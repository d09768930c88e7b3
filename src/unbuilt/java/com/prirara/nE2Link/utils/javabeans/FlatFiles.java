/*
 * Records one file's name and checksum as plain strings. OsUpdateHelper compares the name with
 * /system/update/update.bin exactly, so it is matched as a full path.
 */
package com.prirara.nE2Link.utils.javabeans;

public class FlatFiles
{
    private String fileName;
    private String checksum;

    public String getFileName()
    {
        return this.fileName;
    }

    public void setFileName(String value)
    {
        this.fileName = value;
    }

    public String getChecksum()
    {
        return this.checksum;
    }

    public void setChecksum(String value)
    {
        this.checksum = value;
    }
}
