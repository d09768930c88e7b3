/*
 * Builds the library table for a device by merging libraries read from the device, plus an OS
 * pseudo-entry, with the decoded OS and local library lists. Each row has six values: on-device
 * flag, name, latest local version, device version, an empty column and status, so columnNames
 * needs six entries or addRow throws. OS libraries are processed first, then local ones. When a
 * matched library's name is already in the table, its version and status are overwritten in place
 * instead of a second row being added. In emergency mode, new rows leave the device version and
 * status blank.
 */
package com.prirara.nE2Link.ui;

import com.prirara.nE2Link.BLibraries;
import com.prirara.nE2Link.BLibrary;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.utils.BListOfLibraryFiles;
import com.prirara.nE2Link.utils.BSoftwareManager;
import com.prirara.nE2Link.utils.javabeans.LibraryComp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NanoSoftwareManagerTableModel extends NanoTableModel
{
    List<LibraryComp> localLibraries = new ArrayList<>(); // Actual Selected Local Libs
    List<LibraryComp> osLibraries = new ArrayList<>(); // Actual OS Local Libs
    List<BLibrary> onDeviceLibraries = new ArrayList<>(); // Libraries present on the device

    public NanoSoftwareManagerTableModel(BNe2DeviceExt ne2DeviceExt,String[] columnNames)
    {
        this.ne2DeviceExt=ne2DeviceExt;
        this.columnNames=columnNames;
        // The three list fields are already initialised here, because field initialisers run
        // before the constructor body.
        updateTable();
    }

    /**
     * Fill the Table with the Libraries searching for them on the Nanos or on the File System of the PC<br>
     * Check if the Library exists on the NE or not and if it's up-to-date<br>
     * @return all the Libraries in a row format
     */
    @Override
    public Row[] makeRows()
    {
        removeAllRows();
        boolean emergency = ne2DeviceExt.isDeviceInEmergencyMode();

        rows = new Row[0];

        //Generate local version of Libraries from NEs:
        BLibraries onDeviceLibs = ne2DeviceExt.getLibraries();
        onDeviceLibs.loadSlots();

        // onDeviceLibraries is cleared first, so each refresh holds only the current device libraries;
        // lookups stop at the first name match.
        onDeviceLibraries.clear();
        Arrays.asList(onDeviceLibs.getChildren(BLibrary.class)).stream().forEach(f -> onDeviceLibraries.add(f));

        BSoftwareManager softMgr = ne2DeviceExt.getSoftwareManager();
        softMgr.loadSlots();

        // The OS itself is appended as a pseudo-library named OS carrying the manager's OS
        // version, so an OS-list entry named OS can match it.
        onDeviceLibraries.add(new BLibrary(0, "OS",
                softMgr.getOSVersion()));

        //Check OS Libraries on the Nano:
        String osMessage = ne2DeviceExt.getOsLibraries();
        osLibraries = BListOfLibraryFiles.decodeFromString(osMessage);

        // An OS library with no name match among onDeviceLibraries produces no row.
        for (LibraryComp library : osLibraries)
        {
            String onDevice = "false";
            String status = library.getNanoName().equals("OS")? "Latest" : "Latest, part of OS";

            for (BLibrary child : onDeviceLibraries)
            {
                child.loadSlots();
                if (library.getNanoName().equals(child.getNanoName()))
                {
                    onDevice = "true:readonly";
                    // Every matched OS library is compared with the manager's OS version, not the
                    // matched child's own version, and that value fills the device-version column.
                    String childVersion = softMgr.getOSVersion();
                    String libVersion = library.getLatestLocal();

                    // A result of 2 means the local version is newer. For example, device 1.2
                    // against local 1.10 compares 2 with 10, giving Out Of Date. Equal or newer
                    // device versions keep the Latest status.
                    if (compareVersions(childVersion, libVersion) == 2)
                        status = library.getNanoName().equals("OS")? "Out Of Date" : "Out Of Date, part of OS";

                    boolean ok = false;
                    final int nameColumn = 1;
                    final int verColumn = 2;
                    final int statusColumn = 5;
                    // Column 1 holds the name. A row with this name, for instance one added by the
                    // OS pass, has its version and status overwritten, and each set call refreshes
                    // the table.
                    for (int i =  0; i < getRowCount(); i++)
                    {
                        if (getValueAt(i, nameColumn).toString().equals(library.getNanoName()))
                        {
                            set(i, verColumn, library.getLatestLocal());
                            set(i, statusColumn, status);
                            ok = true;
                            break;
                        }
                    }

                    if (!ok)
                    {
                        addRow(new Object[]{onDevice, library.getNanoName(),
                                library.getLatestLocal(), emergency? "": childVersion, "",
                                emergency? "" : status});
                    }
                    break;
                }
            }
        }

        //Check Libraries on the Nano:
        String message = ne2DeviceExt.getLocalLibraries();
        localLibraries = BListOfLibraryFiles.decodeFromString(message);

        // Local libraries use the same matching, but compare against the matched child's own
        // version and flag matched rows as plain true.
        for (LibraryComp library : localLibraries)
        {
            String onDevice = "false";
            String status = "Latest";

            for (BLibrary child: onDeviceLibraries)
            {
                child.loadSlots();
                if (library.getNanoName().equals(child.getNanoName()))
                {
                    onDevice = "true";
                    String childVersion = child.getVersion();
                    String libVersion = library.getLatestLocal();

                    if (compareVersions(childVersion, libVersion) == 2)
                        status = "Out Of Date";

                    boolean ok = false;
                    final int nameColumn = 1;
                    final int verColumn = 2;
                    final int statusColumn = 5;
                    for (int i = 0; i < getRowCount(); i++)
                    {
                        if (getValueAt(i, nameColumn).toString().equals(library.getNanoName()))
                        {
                            set(i, verColumn, library.getLatestLocal());
                            set(i, statusColumn, status);
                            ok = true;
                            break;
                        }
                    }

                    if (!ok)
                    {
                        addRow(new Object[]{onDevice, library.getNanoName(),
                                library.getLatestLocal(), emergency? "" : child.getVersion(), "",
                                emergency? "" : status});
                    }
                    break;
                }
            }
            // A local library missing from the device is still listed. It gets a true flag and Not
            // Loaded status if the manager lists it among its not-loaded libraries, and otherwise
            // a false flag and empty status. These rows are appended without checking for an
            // existing row of the same name.
            if (onDevice.equals("false"))
            {
                String notLoaded = softMgr.getNotLoadedLibs().contains(library.getNanoName()) ? "Not Loaded" : "";
                if (notLoaded.equals("Not Loaded"))
                {
                    addRow(new Object[]{"true", library.getNanoName(),
                            library.getLatestLocal(), "", "",
                            emergency? "" : notLoaded});
                    continue;
                }

                addRow(new Object[]{onDevice, library.getNanoName(),
                        library.getLatestLocal(), "", "",
                        emergency? "" : notLoaded});
            }
        }
        return rows;
    }

    /**
     * It compare two versions.<br>
     * @param version1
     * @param version2
     * @return 0 if version1 == version2<br>
     *         1 if version1 > version2<br>
     *         2 if version2 > version1<br>
     */
    private int compareVersions(String version1, String version2)
    {
        int ret = 0;

        String[] version1Parts = version1.split("\\.");
        String[] version2Parts = version2.split("\\.");

        // Parts are compared numerically, left to right, stopping at the first difference. Missing
        // parts count as 0: "1.0" against "1" runs two steps, 1=1 then 0=0, and returns 0. A part
        // that is not an integer makes parseInt throw NumberFormatException.
        int length = Math.max(version1Parts.length, version2Parts.length);

        for (int i = 0; i < length; i++)
        {
            // Missing or empty parts count as 0
            int version1Part = i < version1Parts.length ?
                    (version1Parts[i].equals("") ? 0 : Integer.parseInt(version1Parts[i])) : 0;
            int version2Part = i < version2Parts.length ?
                    (version2Parts[i].equals("") ? 0 : Integer.parseInt(version2Parts[i])) : 0;

            if (version1Part > version2Part)
            {
                ret = 1;
                break;
            }
            if (version1Part < version2Part)
            {
                ret = 2;
                break;
            }
        }
        return ret;
    }

    /**
     * Returns the field itself. makeRows reassigns this field on every refresh, so a reference
     * obtained earlier is not updated by that reassignment.
     */
    List<LibraryComp> getLocalLibraries()
    {
        return localLibraries;
    }

    List<LibraryComp> getOsLibraries()
    {
        return osLibraries;
    }

    /**
     * Unlike the other two fields, this list is never reassigned: makeRows clears and refills it
     * in place, ending with the OS pseudo-entry.
     */
    List<BLibrary> getOnDeviceLibraries()
    {
        return onDeviceLibraries;
    }
}
