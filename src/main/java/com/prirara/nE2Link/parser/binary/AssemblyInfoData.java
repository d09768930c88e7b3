/*
 * Turns a serialized assembly-info element into a wrapper that holds a BLibrary. parse rejects
 * elements with an unexpected marker. For the rest, it splits the first data item into name and
 * version, reads the second as an unsigned byte, and builds the library. If building the library
 * throws, the wrapper is still returned, with no library set.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.nE2Link.BLibrary;
import com.prirara.nE2Link.BMarkerEnum;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;

public class AssemblyInfoData extends AbstractNanoData
{
    /**
     * Stays null when the library could not be created.
     */
    BLibrary library;

    private AssemblyInfoData(SerializableForm serializedAssemblyInfoData)
    {
        super(serializedAssemblyInfoData);
    }

    public static AssemblyInfoData parse(SerializableForm serializedAssemblyInfoData)
    {
        DataMarker marker = serializedAssemblyInfoData.marker;

        // Any other marker value is logged as severe and gives null, not an instance.
        if (marker.getValue() != 91)
        {
            LOGGER.severe(String.format("[AssemblyInfoData.parse()]: Unexpected Data type: marker: '%s'.\nSkipping data processing.", marker));
            return null;
        }
        else
        {
            // The first data item must contain a comma, because index 1 is read before the try
            // block. For example, "Name, Version=1.2" gives the name "Name" and, after the prefix
            // and spaces are removed, the version "1.2".
            String[] assemblyNameAndVersion = serializedAssemblyInfoData.data[0].toString().split(",");

            LOGGER.info(String.format("[AssemblyInfoData.parse()]: Processing Library '%s' '%s'", assemblyNameAndVersion[0], assemblyNameAndVersion[1]));

            BLibrary library = null;

            try
            {
                library = new BLibrary
                (
                    BMarkerEnum.AssemblyInfoData,
                    Byte.toUnsignedInt((Byte)serializedAssemblyInfoData.data[1]),
                    assemblyNameAndVersion[0].trim(),
                    assemblyNameAndVersion[1].replaceFirst("Version=", "").trim()
                );
            }
            catch (Exception exception)
            {
                // the library stays null when it cannot be created
            }

            AssemblyInfoData aid = new AssemblyInfoData(serializedAssemblyInfoData);
            // Assigned after construction because the library is built before the wrapper exists.
            aid.library = library;

            return aid;
        }
    }

    public BLibrary getLibrary()
    {
        return library;
    }
}
