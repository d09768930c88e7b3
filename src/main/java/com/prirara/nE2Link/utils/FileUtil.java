/*
 * Builds ORDs for resources bundled in the module and for matching folders under the station's
 * shared nE2Link directory, and provides file helpers that work on them. copyOrdTargetToFile
 * copies a station file tree onto disk. readNanoFile pulls a device file in fixed-size chunks,
 * using readPartialNanoFile for each request and response exchange with the remote device. The
 * backup, library and OS listings resolve their folder through getDirectory and read names of the
 * form name-version. These listings swallow exceptions and return whatever they collected up to
 * that point.
 */
package com.prirara.nE2Link.utils;

import com.prirara.nE2Link.BLibrary;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.actions.BBackupRestoreArgs;
import com.prirara.nE2Link.parser.binary.FileData;
import com.prirara.nE2Link.parser.binary.GetFileRequest;
import com.prirara.nE2Link.parser.binary.GetFileResponse;
import com.prirara.nE2Link.parser.binary.ResponseCode;
import com.tridium.json.JSONArray;
import com.tridium.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Optional;
import java.util.logging.Logger;

import javax.baja.file.BDirectory;
import javax.baja.file.BFileSystem;
import javax.baja.file.BIFile;
import javax.baja.file.FilePath;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdQuery;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.util.Lexicon;

import org.jetbrains.annotations.NotNull;

public class FileUtil {
  /**
   * Logger named after the module that contains this class.
   */
  public static final Logger LOGGER = Logger.getLogger(Sys.getModuleForClass(FileUtil.class).getModuleName());
  public static final Lexicon LEX = Lexicon.make(FileUtil.class);

  // Path related constants
  public static final Character WINDOWS_SEPARATOR = '\\';
  public static final Character UNIX_SEPARATOR = '/';
  /**
   * Bytes asked for in each partial read (65536); readNanoFile treats any reply shorter than this
   * as the last chunk.
   */
  public static final int MAX_PARTIAL_FILE_CONTENT = 65536;
  public static final String MODULE_RESOURCE_PATH = "module://nE2Link/rc";
  /**
   * Base for every shared-directory ORD below: NANO_SHARED_DIR_ORD appends the nE2Link folder to
   * it, and NANO_EDGE_ENGINE_SHARED_DIR_ORD appends nanoEdgeEngine beneath that.
   */
  private static final BOrd SHARED_DIR_ORD_BASE = BOrd.make("file:^");
  public static final String NANO_TARGET_DIR_NAME = "nE2Link";
  public static final String NANO_EDGE_ENGINE_TARGET_DIR_NAME = "nanoEdgeEngine";
  public static final BOrd NANO_SHARED_DIR_ORD = BOrd.make(SHARED_DIR_ORD_BASE, "file:" + NANO_TARGET_DIR_NAME);
  public static final BOrd NANO_EDGE_ENGINE_SHARED_DIR_ORD = BOrd.make(NANO_SHARED_DIR_ORD, "file:" + NANO_EDGE_ENGINE_TARGET_DIR_NAME);


  // Points Mapping Directory and File Names
  private static final String LABELS_DIR_NAME = "labels";
  /**
   * Each resource folder has a module ORD under MODULE_RESOURCE_PATH and a file ORD under the
   * shared nE2Link directory, and both use the same folder name.
   */
  public static BOrd LABELS_MODULE_ORD = BOrd.make(MODULE_RESOURCE_PATH + "/" + LABELS_DIR_NAME);
  public static final BOrd LABELS_FILE_ORD = BOrd.make(NANO_SHARED_DIR_ORD, "file:" + LABELS_DIR_NAME);
  private static final String CUSTOM_POINTS_DIR_NAME = "BACnetCustomPoints";
  public static BOrd CUSTOM_POINTS_MODULE_ORD = BOrd.make(MODULE_RESOURCE_PATH + "/" + CUSTOM_POINTS_DIR_NAME);
  public static final BOrd CUSTOM_POINTS_FILE_ORD = BOrd.make(NANO_SHARED_DIR_ORD, "file:" + CUSTOM_POINTS_DIR_NAME);

  // OS - Libraries - Backups Directory and Files
  private static final String OS_DIR_NAME = "os";
  private static final String LIBRARIES_DIR_NAME = "libraries";
  private static final String BACKUPS_DIR_NAME = "backup";
  // Table Views Directory and Files
  public static final String GENERIC_VIEWS_DIR_NAME = "CustomTableViews";
  /**
   * Built from the string form of SHARED_DIR_ORD_BASE followed directly by the folder path, not
   * with the two-argument BOrd.make used by the other shared-directory ORDs.
   */
  public static BOrd GENERIC_VIEWS_DIR_ORD = BOrd.make(SHARED_DIR_ORD_BASE + NANO_TARGET_DIR_NAME + "/" + GENERIC_VIEWS_DIR_NAME);
  public static BOrd OS_MODULE_ORD = BOrd.make(MODULE_RESOURCE_PATH + "/" + NANO_EDGE_ENGINE_TARGET_DIR_NAME + "/" + OS_DIR_NAME);
  public static BOrd LIBRARIES_MODULE_ORD = BOrd.make(MODULE_RESOURCE_PATH + "/" + NANO_EDGE_ENGINE_TARGET_DIR_NAME + "/" + LIBRARIES_DIR_NAME);
  public static BOrd BACKUPS_MODULE_ORD = BOrd.make(MODULE_RESOURCE_PATH + "/" + NANO_EDGE_ENGINE_TARGET_DIR_NAME + "/" + BACKUPS_DIR_NAME);
  public static BOrd GENERIC_VIEWS_MODULE_ORD = BOrd.make(MODULE_RESOURCE_PATH + "/" + GENERIC_VIEWS_DIR_NAME);

  /**
   * The os, libraries and backup folders sit one level deeper than the others, inside
   * nanoEdgeEngine under the shared nE2Link directory.
   */
  public static final BOrd OS_FILE_ORD = BOrd.make(NANO_EDGE_ENGINE_SHARED_DIR_ORD, "file:" + OS_DIR_NAME);
  public static final BOrd LIBRARIES_FILE_ORD = BOrd.make(NANO_EDGE_ENGINE_SHARED_DIR_ORD, "file:" + LIBRARIES_DIR_NAME);
  public static final BOrd BACKUPS_FILE_ORD = BOrd.make(NANO_EDGE_ENGINE_SHARED_DIR_ORD, "file:" + BACKUPS_DIR_NAME);

  // Device Icons
  private static final String ICONS_BASE_DIR_NAME = "icons";
  private static final String ICONS_X16_DIR_NAME = "x16";
  private static final String CONNECTION_ICONS_DIR_NAME = "connectionIcons";
  public static BOrd ICONS_X16_MODULE_ORD = BOrd.make(MODULE_RESOURCE_PATH + "/" + ICONS_BASE_DIR_NAME + "/" + ICONS_X16_DIR_NAME);
  public static final BOrd ICONS_X16_FILE_ORD = BOrd.make(NANO_SHARED_DIR_ORD, "file:" + ICONS_BASE_DIR_NAME + "/" + ICONS_X16_DIR_NAME);


  /**
   * Recursively copies the files and folders from an Ord target to a path File or Directory and optionally replaces
   * existing files.
   * @param sourceOrd source Ord/Directory to copy from
   * @param targetDir path on PC where to copy to. If the location doesn't exist, the method creates it.
   *                    If method is called with a file than it is deleted and replaced with a folder.
   * @param copyChildren  false, means only copy the root files and folders
   * @param replaceExisting if false, existing files with same file path will be skipped.
   */
  public static void copyOrdTargetToFile(BOrd sourceOrd, File targetDir, boolean copyChildren, boolean replaceExisting) {
    // The ORD is resolved against the running station; a target that is not a BIFile is ignored
    // without any message.
    BObject source = sourceOrd.get(Sys.getStation());
    if(!(source instanceof BIFile)) {
      return;
    }

    // A plain file in the way is deleted so that a directory can take its place; mkdirs also
    // creates any missing parents.
    if(targetDir.exists() && !targetDir.isDirectory()) {
      targetDir.delete();
    }
    if(!targetDir.exists()) {
      targetDir.mkdirs();
    }

    BIFile sourceFile = (BIFile) source;
    if(sourceFile.isDirectory()) {
      // A source directory is recreated by name inside targetDir, so copying directory labels into
      // X yields X/labels even when copyChildren is false.
      File newTargetDir = new File(targetDir, sourceFile.getFileName());
      if(!newTargetDir.exists()) {
        newTargetDir.mkdir();
      }
      // if copyChildren true -> method calls itself and copies the files from the children folders to the target folder.
      // otherwise skipped and only root files will be copied over.
      if(copyChildren) {
        BIFile[] sourceFiles = ((BDirectory) sourceFile).listFiles();
        for(BIFile fileToCopy : sourceFiles) {
          // Each child is copied into newTargetDir, so the nesting of the source is kept, and both
          // flags pass down unchanged.
          copyOrdTargetToFile(fileToCopy.getOrdInSpace(), newTargetDir, copyChildren, replaceExisting);
        }
      }
    } else {
      File newTargetFile = new File(targetDir, sourceFile.getFileName());
      // if replaceExisting true delete existing same filepath.
      if(newTargetFile.exists() && replaceExisting) {
        newTargetFile.delete();
      }
      if(!newTargetFile.exists()) {
        try(FileOutputStream targetFileStream = new FileOutputStream(newTargetFile)) {
          // The whole source file is read into memory and written in one call.
          targetFileStream.write(sourceFile.read());
        } catch(IOException e) {

          // A failed write is only logged, and the caller carries on copying the remaining
          // entries.
          LOGGER.severe("Failed to create file '" + newTargetFile.getPath() + "'\n" + e.getMessage());
        }
      }
    }
  }

  public static byte[] readNanoFile(BNe2DeviceExt controller, String filePath) throws Exception {
    return readNanoFile(controller, new File(filePath));
  }

  public static byte[] readNanoFile(BNe2DeviceExt controller, File file) throws Exception {
    // getParent returns null for a bare file name, and toUnixPath passes that null on unchanged.
    return readNanoFile(controller, file.getParent(), file.getName());
  }

  public static byte[] readNanoFile(BNe2DeviceExt controller, String folderPath, String fileName) throws Exception {
   // The folder is sent with '/' separators whatever form the caller used.
   folderPath = toUnixPath(folderPath);

    int offset = 0;
    int chunkSize = MAX_PARTIAL_FILE_CONTENT;
    // Starts equal to the chunk size so the loop runs at least once.
    int receivedDataSize = MAX_PARTIAL_FILE_CONTENT;
    byte[] content =  new byte[0];

    // keep requesting chunks until a short one marks the end of the file
    while(receivedDataSize >= chunkSize) {
      byte[] receivedData = readPartialNanoFile(controller, folderPath, fileName, offset, chunkSize);
      receivedDataSize = receivedData.length;
      // The array grows by exactly the bytes received, and each chunk lands at its file offset.
      // For 150000 bytes the replies are 65536, 65536 and 18928, and the third, being short, ends
      // the loop. A size that is an exact multiple of 65536 needs one more request.
      content = Arrays.copyOf(content, content.length + receivedDataSize);
      System.arraycopy(receivedData, 0, content, offset, receivedDataSize);
      offset += receivedDataSize;
    }

    return content;
  }

  public static byte[] readPartialNanoFile(BNe2DeviceExt controller, String folderPath, String fileName, int offset, int chunkSize) throws Exception {
      // Folder, name, offset and length go into one request built for this controller and posted
      // to its remote device.
      BFileDataArgs fileDataArgs = new BFileDataArgs(folderPath, fileName,
          offset, chunkSize);
      GetFileRequest fileRequest = GetFileRequest.make(controller, fileDataArgs);

      GetFileResponse response = fileRequest.postRequest(
          controller.getRemoteDevice());
      // Any response code other than OK becomes a RuntimeException carrying the response's
      // localized message. On OK the file bytes are returned as given, possibly fewer than
      // chunkSize.
      boolean error = !(response.getResponseCode() == ResponseCode.OK);
      if (!error) {
        FileData fileData = response.getResponseData();
        byte[] receivedData = fileData.getFileContent();
        return receivedData;
      } else {
        throw new RuntimeException(response.getLocalizedMessage());
      }
  }

  /**
   * Converts Windows '\\' to Unix '/' path
   * @return the converted path <code>String</code> or <code>null</code> if path <code>String</code> is null.
   */
  public static String toUnixPath(String path) {
    return null != path ? path.replace(WINDOWS_SEPARATOR, UNIX_SEPARATOR) : null;
  }

  /**
   * Converts Unix '/' to Windows '\\' path
   * @return the converted path <code>String</code> or <code>null</code> if path <code>String</code> is null.
   */
  public static String toWindowsPath(String path) {
    return null != path ? path.replace(UNIX_SEPARATOR, WINDOWS_SEPARATOR) : null;
  }


  /**
   * Lists the backups found in the nanoEdgeEngine/backup directory of the file system
   * @param deviceModel The name of nano device model which is necessary for creating a BBackupFile list
   * @return  a BackupFiles list / array.
   */
  public static BListOfBackupFiles getBackupsFromFolder(String deviceModel) {
    BListOfBackupFiles backupFiles = new BListOfBackupFiles();
    try {
      BDirectory backupsFolder = getDirectory(BACKUPS_FILE_ORD);
      BIFile[] backupsFiles = backupsFolder.listFiles();

      // Every entry in the backup folder, file or directory, becomes one BBackupFile named after
      // the entry, with the timestamp read from its manifest and the model given by the caller.
      for (BIFile backup : backupsFiles) {
        BBackupFile backupFile = new BBackupFile();
        backupFile.setBackupName(backup.getFileName());
        backupFile.setTimestamp(BackupHelper.getTimestampFromBackupManifest(backup));
        backupFile.setDeviceModel(deviceModel);
        backupFiles.addBackupFile(backupFile);
      }
    } catch (Exception ex) {
    }
    return backupFiles;
  }

  public static BBoolean deleteBackupFromFolder(BBackupRestoreArgs backupRestoreArgs) {
    try {
      BDirectory backupsFolder = getDirectory(BACKUPS_FILE_ORD);
      // Takes the first entry whose name exactly equals the requested backup file.
      Optional<BIFile> file = Arrays.stream(backupsFolder.listFiles()).filter(m -> {
        return m.getFileName().equals(backupRestoreArgs.getBackupFile());
      }).findFirst();
      if(file.isPresent()) {
        file.get().delete();
        // TRUE once delete has been called without throwing; FALSE when nothing matches or an
        // exception occurs.
        return BBoolean.TRUE;
      }
    } catch (Exception ex) {
    }
    return BBoolean.FALSE;
  }

  public static BListOfLibraryFiles getLocalLibraries() {

    BListOfLibraryFiles localLibraries = new BListOfLibraryFiles();
    try {

      BDirectory librariesFolder = getDirectory(LIBRARIES_FILE_ORD);
      BIFile[] librariesFiles = librariesFolder.listFiles();

      for (BIFile file : librariesFiles) {
        // Only subdirectories of the libraries folder are read, and only one level deep; loose
        // files at the top level are ignored.
        if(file instanceof BDirectory) {
          for(BIFile libraryFile : ((BDirectory) file).listFiles()) {
            try {
              // file names follow the "<name>-<version>.<extension>" pattern
              String fileName = libraryFile.getFileName().substring(0, libraryFile.getFileName().indexOf(libraryFile.getExtension()) - 1);
              // For abc-1.2.0.zip the substring ends one character before zip, giving abc-1.2.0,
              // which splits into name abc and version 1.2.0. Only the first two hyphen-separated
              // parts are used, and a name without a hyphen throws, so the inner catch skips that
              // file.
              String[] libNameAndVersion = fileName.split("-");
              BLibrary library = new BLibrary();
              // Every locally found library gets id 0.
              library.setId(0);
              library.setNanoName(libNameAndVersion[0]);
              library.setVersion(libNameAndVersion[1]);
              localLibraries.addLibraryFile(library);
            } catch(Exception ex) {

            }
          }
        }
      }
    } catch (Exception ex) {
    }
    return localLibraries;
  }

  public static BListOfLibraryFiles getOsLibraries() {

    BListOfLibraryFiles osLibraries = new BListOfLibraryFiles();
    try {

      BDirectory librariesFolder = getDirectory(OS_FILE_ORD);
      for (BIFile file : librariesFolder.listFiles()) {
        if (file.getExtension().equals("bin")) {
          try {
            // Same name-version parsing as for local libraries, except that the name is
            // upper-cased, so core-2.1.bin yields CORE with version 2.1.
            String fileName = file.getFileName().substring(0, file.getFileName().indexOf(file.getExtension()) - 1);
            String[] libNameAndVersion = fileName.split("-");
            BLibrary library = new BLibrary();
            library.setId(0);
            library.setNanoName(libNameAndVersion[0].toUpperCase());
            library.setVersion(libNameAndVersion[1]);
            osLibraries.addLibraryFile(library);
          } catch (Exception ex) {

          }
        }
      }
      // Second pass over the .json files. The version comes from the file name, and the content is
      // parsed as a JSON array whose objects have a Name containing Framework.SDK or Library; each
      // such object adds one entry with that version.
      Arrays.asList(librariesFolder.listFiles()).stream().filter(f -> f.getExtension().equals("json")).forEach(f -> {
        try {
          String fileName = f.getFileName().substring(0, f.getFileName().indexOf(f.getExtension()) - 1);
          String libVersion = fileName.split("-")[1];
          BIFile jsonFile = f;
          InputStream is = jsonFile.getInputStream();
          byte[] fileContent = new byte[is.available()];
          is.read(fileContent);
          is.close();

          JSONArray jsonArray = new JSONArray(new String(fileContent));
          for(int i = 0; i<jsonArray.length(); i++) {
            // An array element that is not an object throws ClassCastException, and the catch
            // below drops the rest of that file.
            JSONObject obj = (JSONObject) jsonArray.get(i);
            if(obj.getString("Name").contains("Framework.SDK") || obj.getString("Name").contains("Library")) {
              BLibrary library  = new BLibrary(0, obj.getString("Name"), libVersion);
              osLibraries.addLibraryFile(library);
            }
          }

        } catch (Exception ex) {

        }
      });



    }
    catch(Exception ex)
    {}
    return osLibraries;
  }

  private static BDirectory getDirectory(@NotNull BOrd fileOrd) throws IOException {
    // The last query of the normalized ORD must be a file path, otherwise the cast throws;
    // BFileSystem.makeDir then returns the directory for that path.
    OrdQuery[] queries = fileOrd.normalize().parse();
    FilePath filePath = (FilePath) queries[queries.length - 1];
    return BFileSystem.INSTANCE.makeDir(filePath);
  }
}
