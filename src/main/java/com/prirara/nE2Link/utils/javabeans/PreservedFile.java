/*
 * Pairs a location with a file name; both fields are public, so they can be read or set directly
 * as well as through the accessors.
 */
package com.prirara.nE2Link.utils.javabeans;

public class PreservedFile
{
    public String location;
    public String fileName;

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
}
