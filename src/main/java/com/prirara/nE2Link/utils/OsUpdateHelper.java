/*
 * Picks the OS binary in the shared os folder whose version matches the core version in the
 * manifest found in a temporary directory. It copies that binary to
 * updateOSTemp/system/update/update.bin beneath the temporary directory, sends it to the device's
 * /system/update folder and then deletes the temporary tree. isOSUpdateInBackup checks a files
 * manifest for the same update.bin entry. compareVersions orders version strings.
 */
package com.prirara.nE2Link.utils;

import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.utils.javabeans.FlatManifest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.baja.file.BDirectory;
import javax.baja.file.BFileSystem;
import javax.baja.file.BIFile;
import javax.baja.file.FilePath;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdQuery;
import javax.baja.util.Version;

public class OsUpdateHelper {

    public OsUpdateHelper(BNe2DeviceExt ne2DeviceExt) {
        this.ne2DeviceExt = ne2DeviceExt;
    }
    public static boolean createOSUpdate(BNe2DeviceExt ne2DeviceExt, BDirectory tempDirectory) {
        System.out.println("OsUpdateHelper.createOSUpdate");
        boolean ok = false;
        try {
            // The temporary tree lives inside tempDirectory; osTempDirPath is its root, which is
            // deleted at the end.
            String osTempDirPath = tempDirectory.toPathString() + "/updateOSTemp";
            String osTempDirFullPath = osTempDirPath + "/system/update";
            String coreVersion = ne2DeviceExt.getManifesthelper().getHierarchicalManifest(tempDirectory).getCoreVersion();
            FilePath osFileFullName = getOSFileFullName(coreVersion);
            // With no matching binary nothing is written or sent, and false is returned.
            if(null != osFileFullName) {
                // BINARY FILE STEP
                BOrd osTempDirFullPathOrd = BOrd.make(osTempDirFullPath + "/update.bin");
                OrdQuery[] queries = osTempDirFullPathOrd.normalize().parse();
                FilePath filePath = (FilePath) queries[queries.length - 1];

                BIFile osFile = BFileSystem.INSTANCE.findFile(osFileFullName);
                // Creates the target file update.bin inside the temporary tree.
                BIFile updateFile = BFileSystem.INSTANCE.makeFile(filePath);

                // write
                InputStream is = osFile.getInputStream();
                // Copies the whole binary in chunks until the end of the stream.
                OutputStream out = updateFile.getOutputStream();
                byte[] fileContent = new byte[8192];
                int n;
                // Copies through an 8192-byte buffer until read returns -1.
                while ((n = is.read(fileContent)) != -1) {
                    out.write(fileContent, 0, n);
                }
                is.close();
                out.flush();
                out.close();


                BFileTransfer fileTransfer = new BFileTransfer(ne2DeviceExt);
                // The copied content is read back in full and sent to the device folder
                // /system/update under the name update.bin.
                fileTransfer.filePut("/system/update", updateFile.getFileName(), updateFile.read());
                // The temporary tree is removed only after the transfer returns; on IOException it
                // stays and false is returned.
                deleteTemp(osTempDirPath);
                ok = true;
                System.out.println("OsUpdateHelper.createOSUpdate OS binary file transferred!: " + osFileFullName);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ok;
    }

    private static void deleteTemp(String osTempDirPath) throws IOException {
        BOrd osTempDirFullPathOrd = BOrd.make(osTempDirPath);
        OrdQuery[] queries = osTempDirFullPathOrd.normalize().parse();
        FilePath filePath = (FilePath) queries[queries.length - 1];
        BFileSystem.INSTANCE.delete(filePath);

    }

    private static FilePath getOSFileFullName(String coreVersion) {
        try {
                OrdQuery[] queries = FileUtil.OS_FILE_ORD.normalize().parse();
                FilePath filePath = (FilePath) queries[queries.length - 1];
                BDirectory librariesFolder = BFileSystem.INSTANCE.makeDir(filePath);
                // Returns the first .bin file in listing order whose version part equals
                // coreVersion; os-3.2.1.bin matches core version 3.2.1. Names that cannot be
                // parsed are skipped after their stack trace is printed.
                for (BIFile file : librariesFolder.listFiles()) {
                    if (file.getExtension().equals("bin")) {
                        try {
                            // file names follow the "<name>-<version>.bin" pattern
                            String fileName = file.getFileName().substring(0, file.getFileName().indexOf(file.getExtension()) - 1);
                            String[] libNameAndVersion = fileName.split("-");
                            String osVersion = libNameAndVersion[1];
                            if(osVersion.equals(coreVersion)) {
                                return file.getFilePath();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static final boolean isOSUpdateInBackup(ManifestHelper manifestHelper, BDirectory tempDirectory) {
        // A one-element array, because the lambdas below cannot assign to a local variable.
        boolean[] ok = new boolean[1];
        FlatManifest flatManifest = manifestHelper.getFilesManifestFile(tempDirectory);
        flatManifest.getArchive().forEach(a -> {
            a.getFiles().forEach(f -> {
                // Any archive entry with exactly this name sets the flag.
                if(f.getFileName().equals("/system/update/update.bin")) {
                    ok[0] = true;
                }
            });
        });
        System.out.println(ok[0] ? "Backup conatins an OS File. OsVersion = " + manifestHelper.getHierarchicalManifest(tempDirectory).getCoreVersion() : "Backup contains no OS file: ");
        return ok[0];
    }

    public static int compareVersions(String version1, String version2) {
        // The sign of the result follows Version.compareTo: negative when version1 is lower, zero
        // when equal, positive when higher.
        return new Version(version1).compareTo(new Version(version2));
    }

    BNe2DeviceExt ne2DeviceExt = null;

}
