package com.prirara.nE2Link.utils;

import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.utils.javabeans.FlatManifest;

import java.io.ByteArrayOutputStream;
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

/**
 * This class can be used to add OS binary file to the update before sending
 * it to the nE2.
 */
public class OsUpdateHelper
{

  public OsUpdateHelper(BNe2DeviceExt ne2DeviceExt)
  {
    this.ne2DeviceExt = ne2DeviceExt;
  }

  /**
   * adds OS binary file to the update before sending it to nE2
   * @param ne2DeviceExt The Ne2DeviceExt that sends the firmware update.
   * @param tempDirectory The directory containing the firmware update.
   * @return if the OS binary file was added to the firmware update or not.
   */
  public static boolean createOSUpdate(BNe2DeviceExt ne2DeviceExt, BDirectory tempDirectory)
  {
    System.out.println("OsUpdateHelper.createOSUpdate");
    boolean ok = false;
    try
    {
      String osTempDirPath = tempDirectory.toPathString() + "/updateOSTemp";
      String osTempDirFullPath = osTempDirPath + "/system/update";
      String coreVersion = ManifestHelper.getHierarchicalManifest(tempDirectory).getCoreVersion();
      FilePath osFileFullName = getOSFileFullName(coreVersion);
      if (null != osFileFullName)
      {
        BOrd osTempDirFullPathOrd = BOrd.make(osTempDirFullPath + "/update.bin");
        OrdQuery[] queries = osTempDirFullPathOrd.normalize().parse();
        FilePath filePath = (FilePath) queries[queries.length - 1];
        BIFile osFile = BFileSystem.INSTANCE.findFile(osFileFullName);
        BIFile updateFile = BFileSystem.INSTANCE.makeFile(filePath);
        InputStream is = osFile.getInputStream();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = is.read(chunk)) != -1)
        {
          buffer.write(chunk, 0, n);
        }
        byte[] fileContent = buffer.toByteArray();
        is.close();
        OutputStream out = updateFile.getOutputStream();
        out.write(fileContent);
        out.flush();
        out.close();
        BFileTransfer fileTransfer = new BFileTransfer(ne2DeviceExt);
        fileTransfer.filePut("/system/update", updateFile.getFileName(), updateFile.read());
        deleteTemp(osTempDirPath);
        ok = true;
        System.out.println("OsUpdateHelper.createOSUpdate OS binary file transferred!: "+osFileFullName);
      }
    } catch (IOException e)
    {
      e.printStackTrace();
    }
    return ok;
  }

  /**
   * Delete temp folder created to process
   * @param osTempDirPath path to delete
   * @throws IOException if the deletion fails
   */
  private static void deleteTemp(String osTempDirPath) throws IOException
  {
    BOrd osTempDirFullPathOrd = BOrd.make(osTempDirPath);
    OrdQuery[] queries = osTempDirFullPathOrd.normalize().parse();
    FilePath filePath = (FilePath) queries[queries.length - 1];
    BFileSystem.INSTANCE.delete(filePath);
  }

  /**
   * Get the OS Update binary file path
   * @param coreVersion version the OS binary file name must contain
   * @return  File path, or null if no matching file was found
   */
  private static FilePath getOSFileFullName(String coreVersion)
  {

    try
    {
      OrdQuery[] queries = BNe2DeviceExt.OS_FILE_ORD.normalize().parse();
      FilePath filePath = (FilePath) queries[queries.length - 1];
      BDirectory librariesFolder = BFileSystem.INSTANCE.makeDir(filePath);
      for (BIFile file : librariesFolder.listFiles())
      {
        if (file.getExtension().equals("bin"))
        {
          try
          {
            String fileName = file.getFileName().substring(0, file.getFileName().indexOf(file.getExtension()) - 1);
            String[] libNameAndVersion = fileName.split("-");
            String osVersion = libNameAndVersion[1];
            if (osVersion.equals(coreVersion))
            {
              return file.getFilePath();
            }
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }
      }

      return null;
    }
    catch(Exception e)
    {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Check if the backup/firmware update contains an OS binary file
   * @return if the backup contains an OS binary file or not.
   */
  public final static boolean isOSUpdateInBackup(BDirectory tempDirectory)
  {
    final boolean[] ok = new boolean[1];
    FlatManifest flatManifest = ManifestHelper.getFilesManifestFile(tempDirectory);
    flatManifest.getArchive().forEach(archive ->
            archive.getFiles().forEach(file ->
                    {
                      if(file.getFileName().equals("/system/update/update.bin"))
                      {
                        ok[0] = true;
                      }
                    }));
    System.out.println(ok[0] ?"Backup conatins an OS File. OsVersion = " + ManifestHelper.getHierarchicalManifest(tempDirectory).getCoreVersion(): "Backup contains no OS file: ");
    return ok[0];
  }

  /**
   * Util function to compare two versions
   * @param version1
   * @param version2
   * @return a positive value if version1 > version2
   *         a negative value if version1 < version2
   *         0 if version1 == version2
   */
  public static int compareVersions(String version1, String version2)
  {
    return new Version(version1).compareTo(new Version(version2));
  }



  BNe2DeviceExt ne2DeviceExt = null;

}
