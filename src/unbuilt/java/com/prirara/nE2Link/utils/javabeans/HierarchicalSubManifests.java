/*
 * Describes one sub-manifest by location, file name and signature, all plain strings;
 * HierarchicalManifest keeps a list of these. The accessors do no checking, so the signature is
 * stored exactly as given.
 */
package com.prirara.nE2Link.utils.javabeans;

public class HierarchicalSubManifests
{
    private String location;
    private String fileName;
    private String signature;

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

    public String getSignature()
    {
        return this.signature;
    }

    public void setSignature(String value)
    {
        this.signature = value;
    }
}
