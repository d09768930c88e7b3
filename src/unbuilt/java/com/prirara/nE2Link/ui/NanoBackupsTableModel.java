package com.prirara.nE2Link.ui;

import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.actions.BBackupRestoreArgs;
import com.prirara.nE2Link.utils.BBackupFile;
import com.prirara.nE2Link.utils.BListOfBackupFiles;

import java.util.List;

/**
 * Table of backup files, listed either from the PC file system or from the device depending on
 * localBackups.
 */
public class NanoBackupsTableModel extends NanoTableModel
{
    private boolean localBackups = false;

    public NanoBackupsTableModel(BNe2DeviceExt ne2DeviceExt, String[] columnNames, boolean localBackups)
    {
        this.ne2DeviceExt = ne2DeviceExt;
        this.columnNames = columnNames;
        this.localBackups = localBackups;
        rows = makeRows();
        updateTable(true);
    }

    /**
     * Fill the Table with all the Backups searching for them on the Nanos or on the File System of the PC<br>
     * @return all the backups in a row format
     */
    @Override
    public Row[] makeRows()
    {
        // Zeroing count first so rows from the previous fill are not kept when the list is
        // rebuilt.
        removeAllRows();
        List<BBackupFile> backupFiles = BListOfBackupFiles
                .decodeFromString(ne2DeviceExt.getBackups(new BBackupRestoreArgs(!localBackups)));

        // An empty array is enough: addRow grows it on the first insert (0*2+1 = 1, then 3, 7, 15
        // ...).
        rows = new Row[0];
        for (BBackupFile backupFile : backupFiles)
            addRow(new Object[]{backupFile.getBackupName(), backupFile.getTimestamp(), backupFile.getDeviceModel()});

        return rows;
    }

}
