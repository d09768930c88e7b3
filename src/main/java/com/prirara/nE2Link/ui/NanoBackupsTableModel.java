/*
 * Table model listing backups as rows of name, timestamp and device model, decoded from the string
 * the device extension returns. The flag chooses which set of backups is requested, and each
 * rebuild clears the table before adding rows.
 */
package com.prirara.nE2Link.ui;

import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.actions.BBackupRestoreArgs;
import com.prirara.nE2Link.utils.BBackupFile;
import com.prirara.nE2Link.utils.BListOfBackupFiles;

import java.util.List;

public class NanoBackupsTableModel extends NanoTableModel {

    private boolean localBackups = false;
    public NanoBackupsTableModel(BNe2DeviceExt ne2DeviceExt, String[] columnNames, boolean localBackups) {
        this.ne2DeviceExt = ne2DeviceExt;
        this.columnNames = columnNames;
        this.localBackups = localBackups;
        // makeRows fills rows through addRow; the assignment keeps whatever array addRow grew
        // into.
        rows = makeRows();
        updateTable(true);
    }

    public int getRowsLength() {
        return rows.length;
    }

    @Override
    public Row[] makeRows() {
        removeAllRows();
        List<BBackupFile> backupFiles = BListOfBackupFiles.decodeFromString(
                ne2DeviceExt.getBackups(new BBackupRestoreArgs(!localBackups)));
        // Starting from an empty array makes addRow grow storage from zero, as NanoTableModel
        // does.
        rows = new Row[0];

        for(BBackupFile backupFile: backupFiles)
        {
            this.addRow(new Object[] {backupFile.getBackupName(), backupFile.getTimestamp(), backupFile.getDeviceModel()});
        }

        return rows;
    }
}
