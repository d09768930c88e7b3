/*
 * Builds the software manager table by comparing libraries that ship with the OS and libraries
 * held locally against what is on the device. Columns are, by index, the on-device flag as text,
 * the name, the latest local version, the device version, an empty column, and the status. The
 * first pass matches OS libraries against the device's library children plus an entry named "OS"
 * carrying the OS version. The second pass matches local libraries against the installed list
 * decoded from the device, and it updates any row with the same name instead of adding another. In
 * emergency mode the device version and status cells are left blank.
 */
package com.prirara.nE2Link.ui;

import com.prirara.nE2Link.BLibraries;
import com.prirara.nE2Link.BLibrary;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.parser.binary.LibraryData;
import com.prirara.nE2Link.utils.BListOfLibraryFiles;
import com.prirara.nE2Link.utils.BSoftwareManager;
import com.prirara.nE2Link.utils.javabeans.LibraryComp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NanoSoftwareManagerTableModel extends NanoTableModel {

    List<LibraryComp> localLibraries = new ArrayList<LibraryComp>();

    List<LibraryComp> osLibraries = new ArrayList<LibraryComp>();

    List<BLibrary> onDeviceLibraries = new ArrayList<BLibrary>();

    public NanoSoftwareManagerTableModel(BNe2DeviceExt ne2DeviceExt, String[] columnNames) {
        this.ne2DeviceExt = ne2DeviceExt;
        this.columnNames = columnNames;
        updateTable();
    }

    @Override
    public Row[] makeRows() {
        String onDevice;
        String status;
        int statusColumn;
        int verColumn;
        int nameColumn;

        boolean ok;
        removeAllRows();
        boolean emergency = ne2DeviceExt.isDeviceInEmergencyMode();

        rows = new Row[0];

            BLibraries libraries = ne2DeviceExt.getLibraries();
            libraries.loadSlots();
            // onDeviceLibraries is cleared first, so each rebuild holds only the current entries.
            onDeviceLibraries.clear();
            Arrays.asList(libraries.getChildren(BLibrary.class)).stream().forEach(f->onDeviceLibraries.add(f));

            BSoftwareManager softwareManager = ne2DeviceExt.getSoftwareManager();
            softwareManager.loadSlots();
            // This entry lets the OS itself in osLibraries match a device-side entry and get a
            // row.
            onDeviceLibraries.add(new BLibrary(0, "OS", softwareManager.getOSVersion()));

            osLibraries = BListOfLibraryFiles.decodeFromString(ne2DeviceExt.getOsLibraries());

            for (LibraryComp library : osLibraries) {
                onDevice = "false";
                // Starts from the up-to-date status; only a match on the device below can change
                // it, and an OS library with no match adds no row in this pass.
                status = library.getNanoName().equals("OS") ? "Latest" : "Latest, part of OS";
                for (BLibrary child : onDeviceLibraries) {
                    child.loadSlots();
                    if (library.getNanoName().equals(child.getNanoName())) {
                        onDevice = "true:readonly";
                        // In this pass the device-side version compared is always the OS version
                        // reported by the software manager, for the OS entry and for every library
                        // matched here.
                        String childVersion = softwareManager.getOSVersion();
                        String libVersion = library.getLatestLocal();

                        int comparedVersionRes = compareVersions(childVersion, libVersion);
                        // Result 2 means the local copy is newer, so the device copy is out of
                        // date; 1 (device newer) and 0 keep the "Latest" status.
                        if(comparedVersionRes == 2) {
                            status = library.getNanoName().equals("OS") ? "Out Of Date" : "Out Of Date, part of OS";
                        } else if(comparedVersionRes == -1) {
                            status = "Invalid version";
                        }

                        ok = false;
                        nameColumn = 1;
                        verColumn = 2;
                        statusColumn = 5;
                        // Rows were cleared at the start, so a match can only be a row added
                        // earlier in this rebuild; the row is found by name in column 1.
                        for (int i = 0; i < getRowCount(); i++) {
                            if (getValueAt(i, nameColumn).toString().equals(library.getNanoName())) {
                                set(i, verColumn, library.getLatestLocal());
                                set(i, statusColumn, status);
                                ok = true;
                                break;
                            }
                        }
                        if (!ok)
                            addRow(new Object[]{onDevice, library.getNanoName(),
                                    library.getLatestLocal(), emergency ? "" : childVersion, "", emergency ? "" : status});
                        // Stops at the first device entry with the same name.
                        break;
                    }
                }
            }

            localLibraries = BListOfLibraryFiles.decodeFromString(ne2DeviceExt.getLocalLibraries());
            ArrayList<LibraryData> realLibraries = LibraryData.BStringToArray(ne2DeviceExt.getInstalledLibraries());

        for (LibraryComp library : localLibraries) {
                onDevice = "false";
                status = "Latest";
                for (LibraryData data : realLibraries) {
                    if (library.getNanoName().equals(data.getName())) {
                        onDevice="true";
                        String childVersion = data.getVersion();
                        String libVersion = library.getLatestLocal();

                        int comparedVersionRes = compareVersions(childVersion, libVersion);
                        if(comparedVersionRes == 2) {
                            status = "Out Of Date";
                        } else if(comparedVersionRes == -1) {
                            status = "Invalid version";
                        }

                        ok = false;
                        nameColumn = 1;
                        verColumn = 2;
                        statusColumn = 5;
                        // For example, a library that is both local and part of the OS already has
                        // a row from the first pass; this overwrites that row's version and status
                        // instead of adding a duplicate.
                        for (int i = 0; i < getRowCount(); i++) {
                            if (getValueAt(i, nameColumn).toString().equals(library.getNanoName())) {
                                set(i, verColumn, library.getLatestLocal());
                                set(i, statusColumn, status);
                                ok = true;
                                break;
                            }
                        }
                        if (!ok)
                            addRow(new Object[]{onDevice, library.getNanoName(),
                                    library.getLatestLocal(), emergency ? "" : data.getVersion(), "", emergency ? "" : status});
                        break;
                    }
                }
                // A library not found among installed ones still gets a row; if the software
                // manager lists it as not loaded, the row is marked on-device "true" with status
                // "Not Loaded" (blank in emergency mode), else on-device "false" with an empty
                // status.
                if (onDevice.equals("false")) {
                    String notLoaded = softwareManager.getNotLoadedLibs().contains(library.getNanoName()) ? "Not Loaded" : "";
                    if(notLoaded.equals("Not Loaded")) {
                        addRow(new Object[]{"true", library.getNanoName(),
                                library.getLatestLocal(), "", "", emergency ? "" : notLoaded});
                        continue;
                    }
                    addRow(new Object[]{onDevice, library.getNanoName(),
                            library.getLatestLocal(), "", "", emergency ? "" : notLoaded});
                }
        }

        return rows;
    }

    /**
     * Returns 1 if version1 is newer, 2 if version2 is newer, 0 if equal and -1 on parse errors.
     */
    private int compareVersions(String version1, String version2) {
        // Parts are compared as integers left to right, with missing or empty parts counting as 0.
        // For example "1.2" against "1.10" compares 2 with 10 and gives 2, and "1.0" against "1"
        // gives 0. A non-numeric part such as "1.a", or a null argument, ends in the catch and
        // gives -1.
        int ret = 0;
        try {
            String[] version1Parts = version1.split("\\.");
            String[] version2Parts = version2.split("\\.");


            int length = Math.max(version1Parts.length, version2Parts.length);
            for (int i = 0; i < length; i++) {
                int version1Part = i >= version1Parts.length || version1Parts[i].equals("") ? 0 : Integer.parseInt(version1Parts[i]);
                int version2Part = i >= version2Parts.length || version2Parts[i].equals("") ? 0 : Integer.parseInt(version2Parts[i]);
                if (version1Part > version2Part) {
                    ret = 1;
                    break;
                } else if (version1Part < version2Part) {
                    ret = 2;
                    break;
                }
            }
        } catch (Exception ex) {
            ret = -1;
        }

        return ret;
    }

    /**
     * The getters below return the fields themselves; onDeviceLibraries is cleared and refilled in
     * place on each rebuild, while the other two lists are replaced.
     */
    List<LibraryComp> getLocalLibraries() {
        return localLibraries;
    }

    List<LibraryComp> getOsLibraries() {
        return osLibraries;
    }

    List<BLibrary> getOnDeviceLibraries() {
        return onDeviceLibraries;
    }
}
