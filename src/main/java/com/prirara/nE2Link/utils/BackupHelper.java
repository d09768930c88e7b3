/*
 * Moves device backups between the device's /system/backup and /system/restore folders and the
 * local station file system, using BFileTransfer for device-side I/O and the Baja file API for
 * local folders under FileUtil.BACKUPS_FILE_ORD. The read side parses manifest.yml into a
 * HierarchicalManifest to show a "dd/MM/yyyy HH:mm" timestamp, lists on-device backups, builds a
 * default backup name and copies the device backup folder locally. The restore side is driven by
 * canPrepareRestore, which runs these steps in order: build a ManifestHelper and store it on the
 * device extension, fill a temporary copy, check versions, add an OS update if the backup has
 * none, rewrite the manifest, push files to /system/restore and delete outdated config files.
 * transferFilesIntoDevice reads the ManifestHelper back from the device extension, so it must be
 * stored there before the transfer.
 */
package com.prirara.nE2Link.utils;

import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.actions.BBackupRestoreArgs;
import com.prirara.nE2Link.utils.javabeans.HierarchicalManifest;
import com.prirara.nE2Link.utils.yamlbeans.YamlReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.baja.file.BDirectory;
import javax.baja.file.BFileSystem;
import javax.baja.file.BIFile;
import javax.baja.file.FilePath;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdQuery;
import javax.baja.util.Lexicon;

public class BackupHelper {

    /**
     * Lexicon for the localized restore error messages thrown by canPrepareRestore, with English
     * defaults given inline.
     */
    protected static final Lexicon LEX = Lexicon.make(BNe2DeviceExt.class);

    /**
     * Returns "" when the argument is not a directory, has no manifest.yml or cannot be read;
     * otherwise the manifest's date ticks are converted and formatted.
     */
    public static String getTimestampFromBackupManifest(BIFile backupDirectory) {

        if(backupDirectory.getType() != BDirectory.TYPE) {
            return "";
        }

        // Only the first entry whose name is exactly "manifest.yml" is used; the match is
        // case-sensitive.
        Optional<BIFile> manifestFile = Arrays.stream(((BDirectory)backupDirectory).listFiles()).filter(x -> x.getFileName().equals("manifest.yml")).findFirst();
        if(!manifestFile.isPresent()) {
            return "";
        }

        HierarchicalManifest manifest;

        // The nested try-with-resources closes the YamlReader before the stream, and an
        // IOException from opening, reading or closing ends in the same "" result.
        try(InputStream is = manifestFile.get().getInputStream()){
            try(YamlReader yaml = new YamlReader(new BufferedReader(new InputStreamReader(is)))){
                manifest = yaml.read(HierarchicalManifest.class);
            }
        } catch (IOException ex) {
            System.out.println("[BackupHelper.getTimestampFromBackupManifest] Failed to read manifest file.\nException: " + ex.getMessage());
            return "";
        }

        LocalDateTime dateTime = ManifestHelper.fromUTCTimeTick(manifest.getDate());
        // This pattern matches the one in doGetOnDeviceBackups and the input pattern
        // getDefaultBackupName parses, so these strings must stay in the same format.
        return dateTime.format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm"));
    }

    /**
     * Builds "model_SNserial_ip_yyyyMMdd_HHmm" from the software manager and the timestamp of the
     * first backup reported by the device.
     */
    public static String getDefaultBackupName(BNe2DeviceExt ne2DeviceExt){
        BSoftwareManager softwareManager = ne2DeviceExt.getSoftwareManager();
        String delimiter = "_";

        // Leases the software manager so its model, serial number and IP address are loaded before
        // they are read.
        softwareManager.lease();

        String deviceModel = softwareManager.getModel();
        // The cast drops any fraction, so a serial of 12345.0 becomes "SN12345".
        String serialNumber = "SN" + (long)softwareManager.getSerialNumber();
        String ipAddress = softwareManager.getIpAddress();

        // Get the timestamp from the first backup in the list.
        List<BBackupFile> backupFiles = BListOfBackupFiles.decodeFromString(ne2DeviceExt.getBackups(new BBackupRestoreArgs(true)));
        // The timestamp must be in "dd/MM/yyyy HH:mm" form, or parse throws
        // DateTimeParseException; a time of 14:07 ends up as "1407".
        String date = backupFiles.get(0).getTimestamp();

        // Define the input format and the output format
        DateTimeFormatter inputFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
        DateTimeFormatter outputFormatter = DateTimeFormatter.ofPattern("yyyyMMdd_HHmm");

        // Parse the input date string to a LocalDateTime object
        LocalDateTime dateTime = LocalDateTime.parse(date, inputFormatter);

        // Format the LocalDateTime object to the desired output format
        String formatted_Date = dateTime.format(outputFormatter);

        // Return
        return deviceModel + "_" + serialNumber + "_" + ipAddress + "_" + formatted_Date;
    }

    /**
     * Copies every non-empty file in the device's /system/backup into a fresh local folder named
     * backupFileName. Any write failure aborts the remaining files with a RuntimeException.
     */
    public static void downloadBackup(String backupFileName, BNe2DeviceExt ne2DeviceExt) throws Exception {

        // The ord is normalized and parsed, and its last query is the file path of the target
        // folder.
        OrdQuery[] backupQueries = BOrd.make(FileUtil.BACKUPS_FILE_ORD, "file:" + backupFileName).normalize().parse();
        FilePath backupFilePath = (FilePath) backupQueries[backupQueries.length - 1];
        // An existing folder is deleted first, so files from an earlier download with the same
        // name do not remain next to the new ones.
        if (BFileSystem.INSTANCE.findFile(backupFilePath) != null) {
            BFileSystem.INSTANCE.delete(backupFilePath);
        }

        // create folder
        BFileSystem.INSTANCE.makeDir(backupFilePath);

        BFileTransfer fileTransfer = new BFileTransfer(ne2DeviceExt);
        // folderGet maps file names to times; only the names are used to fetch each file.
        Map<String, LocalDateTime> systemFiles = fileTransfer.folderGet("/system/backup");

        systemFiles.keySet().forEach(f -> {
            System.out.println("[doRestoreOnDeviceBackup] backupFiles file: " + f);
            byte[] fileContent = fileTransfer.getFileContent("/system/backup", f);
            // Files with null or empty content are skipped, so no local file is made for them.
            if(fileContent != null && fileContent.length > 0) {
                try {
                    //build path
                    OrdQuery[] queries = BOrd.make(FileUtil.BACKUPS_FILE_ORD, "file:"+backupFileName+"/"+f).normalize().parse();
                    FilePath filePath = (FilePath)queries[queries.length - 1];
                    // A name that normalizes to a path outside the backup folder, for example
                    // through "..", is skipped. The return ends only this lambda call, not the
                    // loop.
                    if (!filePath.getBody().startsWith(backupFilePath.getBody() + "/")) {
                        System.out.println("[doRestoreOnDeviceBackup] skipped systemFile outside backup folder: " + f);
                        return;
                    }

                    // delete file if it already exists
                    BFileSystem fileSystem = BFileSystem.INSTANCE;
                    // An existing file is deleted before makeFile, so the content is written into
                    // a new file.
                    if( fileSystem.findFile(filePath) != null) {
                        fileSystem.delete(filePath);
                    }

                    BIFile file = fileSystem.makeFile(filePath);

                    OutputStream out = file.getOutputStream();
                    out.write(fileContent);
                    out.flush();
                    out.close();

                } catch(Exception e) {
                    System.out.println("[doRestoreOnDeviceBackup] failed to save systemFile: " + f);
                    // Throwing out of the lambda stops forEach. Files written before the failure
                    // stay in the local folder.
                    throw new RuntimeException("Failed to save backup file: " + f, e);
                }
            }
        });
    }

    /**
     * Returns an empty list when the device's /system/backup has no manifest.yml. Otherwise each
     * entry from fileGet adds at most one BBackupFile, named after the serial number and stamped
     * with the manifest date.
     */
    public static BListOfBackupFiles doGetOnDeviceBackups(BNe2DeviceExt ne2DeviceExt) {

        BListOfBackupFiles onDeviceBackups = new BListOfBackupFiles();
        BFileTransfer fileTransfer = new BFileTransfer(ne2DeviceExt);
        Map<String, LocalDateTime> files = fileTransfer.folderGet("/system/backup");
        if (!files.keySet().contains("manifest.yml")) {
            return new BListOfBackupFiles();
        }

        Map<String, Map<LocalDateTime, Object[]>> manifestYml = fileTransfer.fileGet("/system/backup", "manifest.yml");
        manifestYml.entrySet().stream().forEach(m -> {
            // read manifest.
            BBackupFile backupFile = new BBackupFile();
            // "%.0f" prints the serial with no decimals, so 12345.0 gives "Backup_12345".
            backupFile.setBackupName("Backup_" + String.format("%.0f", ne2DeviceExt.getSoftwareManager().getSerialNumber()));
            Map<LocalDateTime, Object[]> details = m.getValue();
            // Only the chunks stored under the first time key are used, and an entry with no keys
            // is skipped.
            Optional<LocalDateTime> key0 = details.keySet().stream().findFirst();
            if (!key0.isPresent()) {
                return;
            }

            Object[] objects = details.get(key0.get());
            // concat manifest.
            int length = 0;
            for (Object obj : objects) {
                length += ((byte[]) obj).length;
            }

            byte[] fileContent = new byte[length];
            int index = 0;
            for (Object obj : objects) {
                System.arraycopy((byte[]) obj, 0, fileContent, index, ((byte[]) obj).length);
                index += ((byte[]) obj).length;
            }
            // new String(byte[]) decodes the bytes with the platform default charset.
            try (YamlReader yaml = new YamlReader(new String(fileContent))) {
                HierarchicalManifest hierarchicalManifest = yaml.read(HierarchicalManifest.class);
                // A null manifest leaves this backup out of the list.
                if (null == hierarchicalManifest) {
                    return;
                }
                long timerTicks = hierarchicalManifest.getDate();
                LocalDateTime datetime = ManifestHelper.fromUTCTimeTick(timerTicks);
                DateTimeFormatter dtFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
                // If formatting fails, the ISO form from LocalDateTime.toString is stored instead,
                // and getDefaultBackupName could not parse it.
                try {
                    backupFile.setTimestamp(datetime.format(dtFormatter));
                } catch(Exception e) {
                    e.printStackTrace();
                    backupFile.setTimestamp(datetime.toString());
                }
                backupFile.setDeviceModel(ne2DeviceExt.getSoftwareManager().getModel());
                onDeviceBackups.addBackupFile(backupFile);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        });

        return onDeviceBackups;
    }

    /**
     * Deletes and then fetches the per-address temporary directory again, so it starts without old
     * files. When takeFromDevice is false, the local backup folder is copied recursively into it;
     * when it is true, manifest.yml and files.yml are pulled from the device.
     */
    public static BDirectory prepareTemporaryCopy(String selectedBackupPath, String address, ManifestHelper manifestHelper) throws IOException {

        // Delete if already there.
        manifestHelper.getTempDirectory(address).delete();

        BDirectory tempDirectory = manifestHelper.getTempDirectory(address);

        if (!manifestHelper.takeFromDevice) {
            BOrd localBackupOrd = BOrd.make(FileUtil.BACKUPS_FILE_ORD, "file:" + selectedBackupPath);
            OrdQuery[] queries = localBackupOrd.normalize().parse();
            FilePath filePath = (FilePath) queries[queries.length - 1];
            BDirectory localBackupFolder = BFileSystem.INSTANCE.makeDir(filePath);

            manifestHelper.copyFilesRecursively(localBackupFolder, tempDirectory);
        } else {
            // A failed transfer of either manifest file throws instead of returning, so the caller
            // never gets a half-filled directory back.
            if(!manifestHelper.takeManifestFromDevice("/system/backup", "manifest.yml")) {
                throw new RuntimeException("Transferring manifest file of backup from device failed.");
            }
            if(!manifestHelper.takeManifestFromDevice("/system/backup", "files.yml")) {
                throw new RuntimeException("Transferring manifest file of backup from device failed.");
            }
        }

        return tempDirectory;
    }

    /**
     * Returns true or throws; it never returns false. Every failing step throws an Exception with
     * a localized message, and the catch rethrows it unchanged.
     */
    public static boolean canPrepareRestore(BNe2DeviceExt ne2DeviceExt, boolean withIpSettings, boolean takeFromDevice, String backupFileName) throws Exception {
        try {
            ManifestHelper manifestHelper = new ManifestHelper(ne2DeviceExt, withIpSettings, takeFromDevice);
            // Stored before the transfer, because transferFilesIntoDevice reads the helper back
            // from the device extension.
            ne2DeviceExt.setManifesthelper(manifestHelper);


            BDirectory tempDirectory = prepareTemporaryCopy(backupFileName, ne2DeviceExt.getIp(), manifestHelper);

            String osVersionFromBackup = manifestHelper.getHierarchicalManifest(tempDirectory).getCoreVersion();

            String installedOsVersion = ne2DeviceExt.getSoftwareManager().getOSVersion();

            // Checked first, so a backup below the device's minimum OS version is refused before
            // the configuration rules are checked.
            if (OsUpdateHelper.compareVersions(osVersionFromBackup, ne2DeviceExt.getSoftwareManager().getMinimumOsVersion()) < 0){
                throw new Exception(LEX.getText("RESTORE_NOT_ALLOWED_MIN_VERSION", new Object[] {osVersionFromBackup, ne2DeviceExt.getSoftwareManager().getMinimumOsVersion()}));
            }
            if (!shouldAllowRestore(ne2DeviceExt,withIpSettings, osVersionFromBackup, installedOsVersion)){
                throw new Exception(LEX.get("RESTORE_NOT_ALLOWED", "Cannot restore backup without configuration because it is on an incompatible OS version. Please try again and select \\\"Configuration\\\" in restore options."));
            }

            // If update is not present -> prepare update.bin file.
            if (!OsUpdateHelper.isOSUpdateInBackup(manifestHelper, tempDirectory)) {
                if(!OsUpdateHelper.createOSUpdate(ne2DeviceExt, tempDirectory)){
                    throw new Exception(LEX.get("RESTORE_OS_UPDATE_FAILED", "Preparation of update.bin file for restore failed."));
                }
            }

            // The manifest is rewritten before the transfer, so the device receives the updated
            // version together with the files.
            manifestHelper.prepareNewVersionOfManifest();
            if(!transferFilesIntoDevice(ne2DeviceExt, manifestHelper)) {
                throw new Exception(LEX.get("RESTORE_FILE_TRANSFER_FAILED", "Transferring files into device failed."));
            }

            // Runs after the transfer and deletes device config files that the backup's OS version
            // does not provide.
            if (!removeConfigurationFilesIfNeeded(ne2DeviceExt, osVersionFromBackup)){
                throw new Exception(LEX.get("RESTORE_REMOVE_CONFIGURATION_FAILED", "Removing configuration files failed."));
            }
        } catch (Exception exception) {
            throw exception;
        }

        return true;
    }

    public static boolean shouldAllowRestore(BNe2DeviceExt ne2DeviceExt, boolean withIpSettings, String osVersionFromBackup, String installedOsVersion){

        if (withIpSettings){
            return true;
        }

        if(OsUpdateHelper.compareVersions(installedOsVersion, "1.7.0.0") < 0){
            return true;
        }

        if(OsUpdateHelper.compareVersions(osVersionFromBackup, "1.7.0.0") >= 0){
            return true;
        }

        return false;
    }

    /**
     * Writes the restore indicator, clears /system/restore, then puts each entry listed in the
     * temporary directory there. The finally block deletes the temporary directory on every path,
     * including the early false return and exceptions.
     */
    public static boolean transferFilesIntoDevice(BNe2DeviceExt ne2DeviceExt, ManifestHelper manifestHelper)throws IOException {
        boolean ok = false;

        try {
            // Generate restore indicator.
            if (!manifestHelper.generateRestoreIndicator()) {
                return false;
            }

            // Clean remote directory.
            cleanRemoteDirectory(ne2DeviceExt);

            // Find all files in local temporary folder.
            BIFile[] files = ne2DeviceExt.getManifesthelper().getTempDirectory(ne2DeviceExt.getIp()).listFiles();

            BFileTransfer fileTransfer = new BFileTransfer(ne2DeviceExt);

            // Copy all files.
            for (BIFile file : files) {
                // file.read() loads the whole file into memory before it is sent.
                fileTransfer.filePut("/system/restore", file.getFileName(), file.read());
            }

            // Check if all files are successfully copied.
            Map<String, LocalDateTime> restoreFiles = fileTransfer.folderGet("/system/restore");
            // Only the counts are compared, not names or contents: four local files and four
            // listed in /system/restore give true.
            ok = restoreFiles.size() == files.length;

        } finally {

            ne2DeviceExt.getManifesthelper().getTempDirectory(ne2DeviceExt.getIp()).delete();
        }

        return ok;
    }

    public static boolean removeConfigurationFilesIfNeeded(BNe2DeviceExt ne2DeviceExt, String osVersionFromBackup){
        boolean ok = true;

        try {
            BFileTransfer fileTransfer = new BFileTransfer(ne2DeviceExt);

            // Backups older than 1.7.0.0
            if(OsUpdateHelper.compareVersions(osVersionFromBackup, "1.7.0.0") < 0) {
                fileTransfer.fileDelete("/configs","framework.core.dns.config.json");
                fileTransfer.fileDelete("/configs","framework.core.ethernet.config.json");
                fileTransfer.fileDelete("/configs","framework.core.ifnet.config.json");
            }

            // Backups older than 1.6.0.0
            if(OsUpdateHelper.compareVersions(osVersionFromBackup, "1.6.0.0") < 0) {
                fileTransfer.fileDelete("/configs","framework.core.config.json");
                fileTransfer.fileDelete("/configs","library.bacnet.config.json");
            }

        }catch(Exception e) {
            ok = false;
        }

        return ok;
    }

    /**
     * Deletes the files in the remote restore folder. Subfolders are not cleaned.
     * @return true if remote restore folder is empty or missing at the end of the method, false otherwise.
     */
    private static boolean cleanRemoteDirectory(BNe2DeviceExt ne2DeviceExt) {
        // Recursive cleaning of remote folder is not implemented.
        BFileTransfer fileTransfer = new BFileTransfer(ne2DeviceExt);
        // The parent /system is listed first, so /system/restore is only read and cleaned when it
        // exists.
        Map<String, LocalDateTime> folderInfo = fileTransfer.folderGet("/system");

        if (folderInfo.keySet().contains("restore")) { // first level of restore folder exists.
            Map<String, LocalDateTime> restoreFiles = fileTransfer.folderGet("/system/restore");
            // Each listed entry is deleted once, and the folder is then listed again to check that
            // it is empty.
            restoreFiles.keySet().forEach(m -> fileTransfer.fileDelete("/system/restore",m));

            restoreFiles = fileTransfer.folderGet("/system/restore");
            return restoreFiles.size() == 0; // no files left in restore folder.
        } // restore folder doesn't exist.
        return true;
    }
}
