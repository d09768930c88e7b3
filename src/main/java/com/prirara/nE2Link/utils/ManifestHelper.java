/*
 * Prepares a device backup for restore in a per-device temp folder and reads its YAML manifests.
 * prepareNewVersionOfManifest reads manifest.yml from that folder and then runs three steps in a
 * fixed order. preparePreserveManifest writes preserve.yml and returns its text.
 * updateMainManifest adds the hash of that text to manifest.yml, and updateMainSignature writes
 * the hash of the new manifest.yml to manifest.sig. BFileTransfer reads files from the device and
 * writes the restore indicator to it. The folder path comes from the device's IP and IFnet port
 * and is cached in tempBackupsFolder.
 */
package com.prirara.nE2Link.utils;

import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.utils.javabeans.FlatArchive;
import com.prirara.nE2Link.utils.javabeans.FlatFiles;
import com.prirara.nE2Link.utils.javabeans.FlatManifest;
import com.prirara.nE2Link.utils.javabeans.HierarchicalManifest;
import com.prirara.nE2Link.utils.javabeans.HierarchicalSubManifests;
import com.prirara.nE2Link.utils.javabeans.PreserveManifest;
import com.prirara.nE2Link.utils.javabeans.PreservedFile;
import com.prirara.nE2Link.utils.yamlbeans.YamlException;
import com.prirara.nE2Link.utils.yamlbeans.YamlReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.AccessController;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javax.baja.file.BDirectory;
import javax.baja.file.BFileSystem;
import javax.baja.file.BIFile;
import javax.baja.file.FilePath;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdQuery;
import javax.baja.nre.util.TextUtil;

public class ManifestHelper {
    /**
     * Device whose IP and IFnet port name the temp folder, and which every BFileTransfer here
     * talks to.
     */
    BNe2DeviceExt ne2DeviceExt;
    /**
     * When false, each sub manifest not located in "files" is listed in preserve.yml, then removed
     * from manifest.yml together with its matching temp files.
     */
    boolean withIpSettings;
    /**
     * When true, .yml files are first downloaded from the device's /system/backup, and the value
     * is written to manifest.yml as restoreFromDevice.
     */
    boolean takeFromDevice;
    public ManifestHelper(BNe2DeviceExt ne2DeviceExt, boolean withIpSettings, boolean takeFromDevice) {
        this.ne2DeviceExt = ne2DeviceExt;
        this.withIpSettings = withIpSettings;
        this.takeFromDevice = takeFromDevice;
    }
    /**
     * Mirrors the source tree into target, depth first. Each child path is built by joining the
     * target path string and the child name, parsing that as an ord and taking the last query as
     * the FilePath. Sub-directories are created before they are recursed into, and each file is
     * read into memory whole before being written out.
     */
    static void copyFilesRecursively(BDirectory source, BDirectory target) throws IOException {
        for (BIFile file : source.listFiles()) {
            OrdQuery[] queries = BOrd.make(target.getFilePath().toString() + "/" + file.getFileName()).parse();
            FilePath filePath = (FilePath)queries[queries.length - 1];

            if (file.isDirectory()) {
                BDirectory targetSubDir = (BDirectory)BFileSystem.INSTANCE.makeDir((filePath));
                // Recursively copy files and directories
                copyFilesRecursively((BDirectory) file, targetSubDir);
            } else {
                // Copy file using Niagara BFileSystem
                BIFile targetFile = (BIFile)BFileSystem.INSTANCE.makeFile((filePath));
                InputStream is = file.getInputStream();
                byte[] fileContent = new byte[is.available()];
                is.read(fileContent);
                is.close();
                OutputStream out = targetFile.getOutputStream();
                out.write(fileContent);
                out.flush();
                out.close();
            }
        }
    }

    /**
     * Reads manifest.yml from the given folder and binds it to a HierarchicalManifest. A YAML or
     * IO failure is printed and null is returned, so callers must check for null.
     */
    public static HierarchicalManifest getHierarchicalManifest(BDirectory tempDirectory) {
        HierarchicalManifest hierarchicalManifest = null;
        String mainManifestPath = tempDirectory.getFilePath().toString() + "/" + "manifest.yml";
        OrdQuery[] queries = BOrd.make(mainManifestPath).parse();
        FilePath filePath = (FilePath)queries[queries.length - 1];

        try {
            BIFile file = (BIFile)BFileSystem.INSTANCE.makeFile((filePath));
            InputStream is = file.getInputStream();
            byte[] fileContent = new byte[is.available()];
            is.read(fileContent);
            is.close();

            // The bytes are decoded with the platform default charset before parsing.
            com.prirara.nE2Link.utils.yamlbeans.YamlReader yaml = new com.prirara.nE2Link.utils.yamlbeans.YamlReader(new String(fileContent));
            hierarchicalManifest = yaml.read(HierarchicalManifest.class);
        } catch (YamlException ye) {
            ye.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return hierarchicalManifest;
    }

    /**
     * Same as getHierarchicalManifest, but for files.yml bound to a FlatManifest. It also returns
     * null on failure.
     */
    static FlatManifest getFilesManifestFile(BDirectory tempDirectory) {
        FlatManifest flatManifest = null;
        String flatManifestPath = tempDirectory.getFilePath().toString() + "/" + "files.yml";
        OrdQuery[] queries = BOrd.make(flatManifestPath).parse();
        FilePath filePath = (FilePath)queries[queries.length - 1];
        try {
            BIFile file = (BIFile)BFileSystem.INSTANCE.makeFile((filePath));
            InputStream is = file.getInputStream();
            byte[] fileContent = new byte[is.available()];
            is.read(fileContent);
            is.close();

            com.prirara.nE2Link.utils.yamlbeans.YamlReader yaml = new com.prirara.nE2Link.utils.yamlbeans.YamlReader(new String(fileContent));
            flatManifest = yaml.read(FlatManifest.class);
        } catch (YamlException ye) {
            ye.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return flatManifest;
    }

    /**
     * The temp directory for the device at the given address, so that devices restored at once each
     * have their own. It is created once and cached in tempBackupsFolder for later calls on this
     * helper.
     */
    public BDirectory getTempDirectory(String address) throws IOException {
        // Once set, the cached directory is returned for every later call, whatever address is
        // passed.
        if(tempBackupsFolder == null) {
            // Resolves temp_<address>_<port> under the backups ord, then normalizes and parses it
            // to get a FilePath.
            BOrd localBackupsOrd = BOrd.make(FileUtil.BACKUPS_FILE_ORD, "file:" + tempFolder(address));
            OrdQuery[] queries = localBackupsOrd.normalize().parse();
            FilePath filePath = (FilePath)queries[queries.length - 1];
            tempBackupsFolder = (BDirectory)BFileSystem.INSTANCE.makeDir((filePath));
        }

        return  tempBackupsFolder;
    }

    /**
     * The temp directory of the device this helper serves; every path it builds is in it.
     */
    BDirectory getTempDirectory() throws IOException {
        return getTempDirectory(ne2DeviceExt.getIp());
    }

    /** temp_<address>_<port>: the port of this helper's device tells devices at one address apart. */
    private String tempFolder(String address) {
        return "temp_" + address + "_" + ne2DeviceExt.getSoftwareManager().getIFnetPort();
    }

    /**
     * Copies one file from the device into the temp folder and replaces any local copy. It returns
     * true when the name is a plain file name listed in /system/backup, even if the download comes
     * back null or empty, in which case nothing is written.
     */
    boolean takeManifestFromDevice(String folderPath, String fileName) throws IOException {
        boolean ok = false;

        BFileTransfer fileTransfer = new BFileTransfer(ne2DeviceExt);
        // Keys are the file names in the device's /system/backup. Membership is checked there,
        // while the content itself is fetched from folderPath.
        Map<String, LocalDateTime> backupFiles = fileTransfer.folderGet("/system/backup");

        // The name is joined onto the temp folder path, so only a single path segment is accepted.
        if(backupFiles.keySet().contains(fileName) && isPlainFileName(fileName)) {
            byte[] fileContent = fileTransfer.getFileContent(folderPath, fileName);
            if (fileContent != null && fileContent.length > 0) {

                OrdQuery[] queries = BOrd.make(FileUtil.BACKUPS_FILE_ORD, "file:" + tempFolder(ne2DeviceExt.getIp()) + "/" + fileName).normalize().parse();
                FilePath filePath = (FilePath)queries[queries.length - 1];
                BFileSystem fileSystem = BFileSystem.INSTANCE;
                // An existing local copy is deleted first, so makeFile starts from a fresh file.
                if (fileSystem.findFile((filePath)) != null) {
                    fileSystem.delete((filePath));
                }
                BIFile file = (BIFile)fileSystem.makeFile((filePath));
                OutputStream out = file.getOutputStream();
                out.write(fileContent);
                out.flush();
                out.close();

            }
            ok = true;
        }

        return ok;
    }


    /**
     * Returns false without touching anything when the temp folder has no manifest.yml. The order
     * inside matters: the preserve text must exist before its hash goes into manifest.yml, and
     * manifest.yml must be rewritten before its own hash is taken for manifest.sig.
     */
    public boolean prepareNewVersionOfManifest() throws Exception {
        // An AtomicBoolean lets the lambda report success, because a plain local boolean cannot be
        // assigned from inside it.
        AtomicBoolean ok = new AtomicBoolean(false);
        OrdQuery[] queries = BOrd.make(FileUtil.BACKUPS_FILE_ORD, "file:" + tempFolder(ne2DeviceExt.getIp()) + "/" + "manifest.yml").normalize().parse();
        FilePath filePath = (FilePath)queries[queries.length - 1];
        BIFile manifestFile = BFileSystem.INSTANCE.findFile((filePath));
        if (manifestFile != null) {
            AccessController.doPrivileged((PrivilegedExceptionAction<Void>) () -> {
                InputStream is = manifestFile.getInputStream();
                com.prirara.nE2Link.utils.yamlbeans.YamlReader yaml = new com.prirara.nE2Link.utils.yamlbeans.YamlReader(new BufferedReader(new InputStreamReader(is)));
                HierarchicalManifest hierarchicalManifest = yaml.read(HierarchicalManifest.class);
                is.close();
                String preserveYaml = preparePreserveManifest(hierarchicalManifest);
                String updatedMainManifestYaml = updateMainManifest(hierarchicalManifest, preserveYaml);
                updateMainSignature(updatedMainManifestYaml);
                ok.set(true);
                return null;
            });
        }

        return  ok.get();
    }

    /**
     * Builds preserve.yml. Its first entry is always /system/backup. When withIpSettings is false,
     * it also adds each file named in the FlatManifest of every non-"files" sub manifest found in
     * the temp folder. The file is then written by hand and read back, and that text is returned.
     */
    private String preparePreserveManifest(HierarchicalManifest hierarchicalManifest) throws Exception {
        //generate preserve manifest
        PreserveManifest preserveManifest = new PreserveManifest();
        preserveManifest.setCoreVersion(hierarchicalManifest.getCoreVersion());
        preserveManifest.setDate(hierarchicalManifest.getDate());
        PreservedFile preservedFile = new PreservedFile();
        preservedFile.setLocation("''");
        preservedFile.setFileName("/system/backup");
        preserveManifest.setPreserve(new ArrayList<>(Arrays.asList(preservedFile)));
        if(!withIpSettings) {
            // These are the same sub manifests that updateMainManifest later removes from
            // manifest.yml.
            List<HierarchicalSubManifests> elementsToPreserve = hierarchicalManifest.getSubManifests().stream().filter(m -> !m.getLocation().equals("files")).collect(Collectors.toList());
            if(takeFromDevice) {
                BFileTransfer fileTransfer = new BFileTransfer(ne2DeviceExt);
                Map<String, LocalDateTime> systemFiles = fileTransfer.folderGet("/system/backup");

                systemFiles.keySet().forEach(f -> {
                    // Skips manifest and files YAML, along with any name that is not a single path
                    // segment, so only the other sub manifests are downloaded.
                    if(f.endsWith(".yml") && !f.contains("manifest") && !f.contains("files") && isPlainFileName(f)) {
                        System.out.println("[doRestoreOnDeviceBackup] systemFiles file: " + f);
                        byte[] fileContent = fileTransfer.getFileContent("/system/backup", f);
                        if (fileContent != null && fileContent.length > 0) {
                            try {
                                OrdQuery[] backupQueries = BOrd.make(FileUtil.BACKUPS_FILE_ORD, "file:" + tempFolder(ne2DeviceExt.getIp()) + "/" + f).normalize().parse();
                                FilePath backupPath = (FilePath) backupQueries[backupQueries.length - 1];
                                BFileSystem backupFileSystem = BFileSystem.INSTANCE;
                                if (backupFileSystem.findFile((backupPath)) != null) {
                                    backupFileSystem.delete((backupPath));
                                }
                                BIFile backupFile = (BIFile) backupFileSystem.makeFile((backupPath));
                                OutputStream out = backupFile.getOutputStream();
                                out.write(fileContent);
                                out.flush();
                                out.close();
                            } catch (Exception e) {
                                System.out.println("[doRestoreOnDeviceBackup] failed to save systemFile: " + f);
                            }
                        }
                    }
                });
            }

            //get the files from temp
            BIFile[] files = getTempDirectory().listFiles();
            //join files
            for(HierarchicalSubManifests elem : elementsToPreserve) {
                // Compares only the last path segment. For example, "/system/backup/ip.yml" is
                // matched against a temp file named "ip.yml".
                String name = elem.getFileName().substring(elem.getFileName().lastIndexOf("/") + 1);
                Optional<BIFile> file = Arrays.asList(files).stream().filter(x -> x.getFileName().substring(x.getFileName().lastIndexOf("/") + 1).equals(name)).findFirst();
                if(file.isPresent()) {

                    AccessController.doPrivileged((PrivilegedExceptionAction<Void>) () -> {
                        InputStream is = file.get().getInputStream();
                        com.prirara.nE2Link.utils.yamlbeans.YamlReader yaml = new com.prirara.nE2Link.utils.yamlbeans.YamlReader(new BufferedReader(new InputStreamReader(is)));
                        FlatManifest flatManifest = yaml.read(FlatManifest.class);
                        is.close();
                        // Each file of each archive becomes one preserve entry with location ''.
                        for (FlatArchive a : flatManifest.getArchive()) {
                            for (FlatFiles f : a.getFiles()) {
                                PreservedFile tempFile = new PreservedFile();
                                tempFile.setLocation("''");
                                tempFile.setFileName(f.getFileName());
                                preserveManifest.getPreserve().add(tempFile);
                            }
                        }
                        return null;
                    });

                }
            }
        }

        String preserveManifestPath = tempFolder(ne2DeviceExt.getIp()) + "/" + "preserve.yml";
        OrdQuery[] queries = BOrd.make(FileUtil.BACKUPS_FILE_ORD, "file:" + preserveManifestPath).normalize().parse();
        FilePath filePath = (FilePath)queries[queries.length - 1];
        BFileSystem fileSystem = BFileSystem.INSTANCE;
        if(fileSystem.findFile((filePath)) != null) {
            fileSystem.delete((filePath));
        }

        BIFile preserveYamlFile = (BIFile) fileSystem.makeFile((filePath));
        OutputStream os = preserveYamlFile.getOutputStream();

        StringBuilder sb = new StringBuilder();
        sb.append("").append("coreVersion: " + preserveManifest.getCoreVersion()).append("\ndate: " + getUTCTimeTick()).append("\npreserve:");
        for(PreservedFile tempPreservedFile : preserveManifest.getPreserve()) {
            sb.append("\n- location: " + tempPreservedFile.getLocation()).append("\n  fileName: "+ tempPreservedFile.getFileName());
        }

        sb.append("\n");

        os.write(sb.toString().getBytes());
        os.flush();
        os.close();
        // Returns the text read back from the written file, so the caller hashes the file's
        // content.
        InputStream is = preserveYamlFile.getInputStream();
        byte[] preserveYaml = new byte[is.available()];
        is.read(preserveYaml);
        is.close();
        String preserveYamlString = new String(preserveYaml);
        return preserveYamlString;
    }

    /**
     * Sets restoreFromDevice. When withIpSettings is false, it drops each non-"files" sub manifest
     * and its temp files. It then appends a preserve.yml entry carrying preserveSignature and
     * writes manifest.yml by hand, keeping the original date. The written text is read back and
     * returned for signing.
     */
    private String updateMainManifest(HierarchicalManifest hierarchicalManifest, String preserveYaml) throws NoSuchAlgorithmException, IOException, PrivilegedActionException {

        //calculate signature for preserve manifest file
        Sha256 sha256 = new Sha256();
        // The hex SHA-256 of the preserve text. Empty text yields "".
        String preserveSignature = sha256.encrypt(preserveYaml);
        hierarchicalManifest.setRestoreFromDevice(takeFromDevice);


        if(!withIpSettings) {
            // Collected into a separate list, so removing from getSubManifests() inside the loop
            // does not alter the list being iterated.
            List<HierarchicalSubManifests> elementsToPreserve = hierarchicalManifest.getSubManifests().stream().filter(m -> !m.getLocation().equals("files")).collect(Collectors.toList());
            List<BIFile> files = Arrays.asList(getTempDirectory().listFiles());



            for(HierarchicalSubManifests elem : elementsToPreserve) {
                // Takes the text between the last "/" and the first ".". For example,
                // "/system/backup/ip.yml" gives "ip" (indices 15 to 17).
                String name = elem.getFileName().substring(elem.getFileName().lastIndexOf("/") + 1, elem.getFileName().indexOf('.'));
                // Any temp file whose name contains that base name is marked.
                List<String> filesToDelete = files.stream().filter(x -> x.getFileName().contains(name)).map(f -> f.getFileName()).collect(Collectors.toList());
                files.stream().forEach(f -> {
                    String fileName = f.getFileName().substring(f.getFileName().lastIndexOf("/") + 1, f.getFileName().indexOf('.'));
                    filesToDelete.forEach(fileToDelete -> {
                        // Deletes every temp file whose own base name appears inside a marked
                        // name. For example, "ip.yml" matches the marked "ip.yml".
                        if(fileToDelete.contains(fileName)){
                            try{
                                f.delete();
                            } catch(IOException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                });

                //remove unused from manifest
                hierarchicalManifest.getSubManifests().remove(elem);
            }
        }



        //add preserve.yml to hierarchical
        HierarchicalSubManifests preserveSubManifest = new HierarchicalSubManifests();
        // Location '' and the fixed device path match the first entry that preserve.yml itself
        // lists.
        preserveSubManifest.setFileName("/system/backup/preserve.yml");
        preserveSubManifest.setLocation("''");
        preserveSubManifest.setSignature(preserveSignature);
        hierarchicalManifest.getSubManifests().add(preserveSubManifest);
        //save updated hierarchical manifest
        String updatedMainManifestPath = tempFolder(ne2DeviceExt.getIp()) + "/" + "manifest.yml";
        OrdQuery[] queries = BOrd.make(FileUtil.BACKUPS_FILE_ORD, "file:" + updatedMainManifestPath).normalize().parse();
        FilePath filePath = (FilePath)queries[queries.length - 1];
        BFileSystem fileSystem = BFileSystem.INSTANCE;
        if(fileSystem.findFile((filePath)) != null) {
            fileSystem.delete((filePath));
        }

        BIFile manifestYamlFile = (BIFile) fileSystem.makeFile((filePath));
        OutputStream os = manifestYamlFile.getOutputStream();

        StringBuilder sb = new StringBuilder();
        sb.append("").append("coreVersion: " + hierarchicalManifest.getCoreVersion()).append("\ndate: " + hierarchicalManifest.getDate()).append("\nrestoreFromDevice: " + hierarchicalManifest.getRestoreFromDevice()).append("\nsubManifests:");
        for(HierarchicalSubManifests subManifest : hierarchicalManifest.getSubManifests()) {
            sb.append("\n- location: " + subManifest.getLocation()).append("\n  fileName: "+ subManifest.getFileName()).append("\n  signature: " + subManifest.getSignature());
        }

        sb.append("\n");


        os.write(sb.toString().getBytes());
        os.flush();
        os.close();
        InputStream is = manifestYamlFile.getInputStream();
        byte[] updatedMainManifestYaml = new byte[is.available()];
        is.read(updatedMainManifestYaml);
        is.close();
        String updatedMainManifestYamlString = new String(updatedMainManifestYaml);
        return updatedMainManifestYamlString;
    }

    /**
     * Writes the hex SHA-256 of the new manifest.yml text to manifest.sig. For empty text the hash
     * is "", and nothing is written. An existing manifest.sig is reused rather than deleted first.
     */
    void updateMainSignature(String updatedMainManifestYaml) throws NoSuchAlgorithmException, IOException {
        //try to calculate signature
        Sha256 sha256 = new Sha256();
        String updatedMainManifestSignature = sha256.encrypt(updatedMainManifestYaml);


        if(updatedMainManifestSignature != null && !updatedMainManifestSignature.isEmpty()) {
            //save signature
            String updatedMainManifestSignaturePath = tempFolder(ne2DeviceExt.getIp()) + "/" + "manifest.sig";
            OrdQuery[] queries = BOrd.make(FileUtil.BACKUPS_FILE_ORD, "file:" + updatedMainManifestSignaturePath).normalize().parse();
            FilePath filePath = (FilePath)queries[queries.length - 1];
            BFileSystem fileSystem = BFileSystem.INSTANCE;
            BIFile file = fileSystem.findFile((filePath)) != null ? fileSystem.findFile((filePath)) : fileSystem.makeFile((filePath));
            OutputStream out = file.getOutputStream();
            out.write(updatedMainManifestSignature.getBytes());
            out.flush();
            out.close();
        }
    }


    /**
     * Uploads "restore" as /system/restore_indicator on the device, then lists /system to confirm
     * it. It returns true only when both the upload succeeds and an entry with exactly that name
     * is listed.
     */
    boolean generateRestoreIndicator() {
        boolean ok = false;
        String restoreIndicatorContent = "restore";
        String restoreIndicatorName = "restore_indicator";
        BFileTransfer fileTransfer = new BFileTransfer(ne2DeviceExt);

        if(fileTransfer.filePut("/system", restoreIndicatorName, restoreIndicatorContent.getBytes())) {
            Map<String, LocalDateTime> systemFiles = fileTransfer.folderGet("/system");
            // A one-element array lets the forEach lambda set the flag.
            boolean[] exists = new boolean[1];
            systemFiles.keySet().forEach(f -> {
                System.out.println("[doRestoreOnDeviceBackup] system file: " + f);
                if(f.equals(restoreIndicatorName)) {
                    exists[0] = true;
                }
            });

            ok = exists[0];
        }

        return ok;
    }

    /**
     * Rejects null, empty, "." and "..", and any name containing "/" or "\". This keeps a name
     * taken from a device listing to one segment when it is joined to the temp folder path.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty()
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && !name.equals(".") && !name.equals("..");
    }

    /**
     * Converting local time through the system zone yields the current instant, so the result is
     * the same whatever the zone.
     */
    private long getUTCTimeTick() {
        // Get the current date and time
        LocalDateTime localDateTime = LocalDateTime.now();

        // Convert LocalDateTime to Instant using system default zone
        long timerTicks = localDateTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // 100 ns ticks counted from 0001-01-01
        long ticks = timerTicks * 10000L + 621355968000000000L;
        return ticks;
    }

     /**
      * Inverse of getUTCTimeTick. Integer division drops the sub-millisecond ticks, and the result
      * is read in UTC. Example: 621355968010000 more than the epoch offset means 1000000 ms after
      * the Unix epoch.
      */
     public static LocalDateTime fromUTCTimeTick(long timerTicks) {
        long unixEpochTicks = timerTicks - 621355968000000000L;
        long millis = unixEpochTicks / 10000L;
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneOffset.UTC);
    }

    /**
     * Returns the lowercase or uppercase hex SHA-256 that TextUtil produces from the UTF-8 bytes
     * of text. Empty text returns "" without hashing, and null text throws.
     */
    public class Sha256 {
        public String encrypt(String text) throws NoSuchAlgorithmException
        {
            String hashedValue = "";
            if(!text.isEmpty()) {
                MessageDigest sha256 = MessageDigest.getInstance("Sha-256");
                byte[] hash = sha256.digest(text.getBytes(StandardCharsets.UTF_8));
                hashedValue = TextUtil.bytesToHexString(hash);
            }
            return hashedValue;
        }
    }

    /**
     * Cache filled by the first getTempDirectory call.
     */
    BDirectory tempBackupsFolder = null;

}
