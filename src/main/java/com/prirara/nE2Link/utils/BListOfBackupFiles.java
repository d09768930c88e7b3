/*
 * Keeps backup file entries in a list and converts them to and from one string so the list can be
 * stored as a BString. Each entry becomes one line holding name, timestamp and device model,
 * separated by semicolons.
 */
package com.prirara.nE2Link.utils;

import java.util.ArrayList;
import java.util.List;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BString;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
public class BListOfBackupFiles extends BComponent {
    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BListOfBackupFiles.class);

    // --------------------------------------------------------------------------------
    // Add/Remove
    // --------------------------------------------------------------------------------

    public void addBackupFile(BBackupFile backupFile) {
        backupFiles.add(backupFile);
    }

    public void removeBackupFile(BBackupFile backupFile) {
        backupFiles.remove(backupFile);
    }

    /**
     * Returns the field itself, so changes the caller makes also change this list.
     */
    public List<BBackupFile> getBackupFiles() {
        return backupFiles;
    }


    // --------------------------------------------------------------------------------
    // Utility methods
    // --------------------------------------------------------------------------------

    public BString encodeToString() {
        StringBuilder sb = new StringBuilder("");
        for (BBackupFile backupFile : getBackupFiles()) {
            sb.append(backupFile.getBackupName())
                    .append(";" + backupFile.getTimestamp())
                    .append(";" + backupFile.getDeviceModel());
            sb.append("\n");
        }
        // Drops the trailing newline, and an empty list gives an empty string. Example: two
        // entries give "a;t1;m1\nb;t2;m2".
        return sb.length() > 0 ? BString.make(sb.substring(0, sb.length() - 1)):
                BString.make(sb.toString());
    }

    public static List<BBackupFile> decodeFromString(BString s) {
        List<BBackupFile> backupFiles = new ArrayList<>();
        if (s.getString().length() > 0) {
            String [] backups = s.getString().split("\n");
            for (String backup : backups) {
                String [] items = backup.split(";");
                // Lines with fewer than three fields are skipped, and fields after the third are
                // ignored.
                if (items.length >=3) {
                    backupFiles.add(new BBackupFile(items[0], items[1], items[2]));
                }
            }
        }
        return backupFiles;
    }

    List<BBackupFile> backupFiles = new ArrayList<>();
}
