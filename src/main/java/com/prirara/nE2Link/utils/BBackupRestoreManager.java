package com.prirara.nE2Link.utils;

import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.utils.javabeans.HierarchicalManifest;
import com.prirara.nE2Link.utils.yamlbeans.YamlException;
import com.prirara.nE2Link.utils.yamlbeans.YamlReader;

import java.io.IOException;
import java.io.OutputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.baja.file.BDirectory;
import javax.baja.file.BFileSystem;
import javax.baja.file.BIFile;
import javax.baja.file.FilePath;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdQuery;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Backup manager for the {@link BNe2DeviceExt} implementations.
 * 
 *
 */

@NiagaraType
public class BBackupRestoreManager extends BComponent {
	// region Type

	@Override
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BBackupRestoreManager.class);

	// endregion Type

	/**
	 * Backup status enum for the application
	 */
	public enum BackupStatus {
		OK,
		BackupInProgress,
		CouldNotStart,
		Disconnected,
		Error
	}

	/**
	 * Backup action enum for the application
	 */
	public enum BackupAction {
		None,
		InProgress
	}

	/**
	 * Instance of the {@link BNe2DeviceExt} implementation
	 */
	BNe2DeviceExt ne2DeviceExt;

	/**
	 * Flag to decide if {@code manifest.yml}, {@code files.yml} should be taken from device folder
	 * {@code /system/backup} or from the local backups folder
	 */
	boolean takeFromDevice;

	/**
	 * If {@link #takeFromDevice takeFromDevice} is {@code false},
	 * a selected backup path from local folder should be inserted here.
	 *
	 * <br />
	 * Otherwise it's just empty string.
	 */
	String selectedBackupPath;

	/**
	 * Temporary backups folder.
	 */
	BDirectory tempBackupsFolder = null;

	/**
	 * Manages manifest helper for backup.
	 */
	ManifestHelper manifestHelper;

	// region BBackupRestoreManager::constructors

	public BBackupRestoreManager(BNe2DeviceExt ne2DeviceExt)
	{
		// With these defaults, prepareTemporaryCopy copies from the local backups folder with an
		// empty selected path.
		this(ne2DeviceExt,"",false,false);
	}

	public BBackupRestoreManager(BNe2DeviceExt ne2DeviceExt, String selectedBackupPath, boolean withIpSettings, boolean takeFromDevice)
	{
		this.ne2DeviceExt = ne2DeviceExt;
		this.selectedBackupPath = selectedBackupPath;
		this.takeFromDevice = takeFromDevice;
		// The helper gets withIpSettings and takeFromDevice only here; later changes to the
		// takeFromDevice field do not reach it.
		manifestHelper = new ManifestHelper(ne2DeviceExt, withIpSettings, takeFromDevice);
	}

	// endregion BBackupRestoreManager::constructors

	/**
	 * Removes temporary copy of the backup. See: <br/>
	 * {@link #prepareTemporaryCopy() prepareTemporaryCopy}
	 */
	public void removeTemporaryCopy() throws IOException
	{
		manifestHelper.getTempDirectory().delete();
	}


/* + ------------------------------------------------------------------------------------ + */
/* |                                  public methods                                      | */
/* + ------------------------------------------------------------------------------------ + */

	/**
	 * Prepares a local {@link BDirectory temporary directory} with the backup files
	 * ({@code manifest.yml}, {@code files.yml}) in order to transfer them into device folder
	 * {@code /system/restore}. <br/>
	 * For more info:
	 * {@link #removeTemporaryCopy() removeTemporaryCopy method} <br/>
	 * @return {@link BDirectory temporary folder} with backup files.
	 */
	public BDirectory prepareTemporaryCopy() throws IOException
	{
		// Remove temporary backup files, in case there were any
		manifestHelper.getTempDirectory().delete();
		BDirectory tempDirectory = manifestHelper.getTempDirectory();
		BDirectory localBackupFolder;

		if (!takeFromDevice) {
			// Backups folder + selected backup path
			BOrd filePathOrd = BOrd.make(FileUtil.BACKUPS_FILE_ORD, "file:"+selectedBackupPath);
			// The selected path is resolved against BACKUPS_FILE_ORD and normalized. The last
			// query is then taken as the FilePath of the backup folder.
			OrdQuery[] ordQueries = filePathOrd.normalize().parse();

			FilePath targetBackupFolderFilePath = (FilePath) ordQueries[ordQueries.length - 1];
			BFileSystem.INSTANCE.findFile(targetBackupFolderFilePath);
			localBackupFolder = BFileSystem.INSTANCE.makeDir(targetBackupFolderFilePath);

			//recursive copying technique
			ManifestHelper.copyFilesRecursively(localBackupFolder, tempDirectory);
		} else {
			// Take generated manifest from device
			if (!manifestHelper.takeManifestFromDevice("/system/backup","manifest.yml")
				|| !manifestHelper.takeManifestFromDevice("/system/backup", "files.yml"))
					throw new RuntimeException("Transferring manifest file of backup from device failed.");
		}
		// When takeFromDevice is true, manifest.yml is fetched before files.yml; the || skips
		// files.yml once the first fetch fails. Either failure throws instead of returning.
		return tempDirectory;
	}

	/**
	 * Transfers the files of the local temporary folder into the device folder {@code /system/restore}.
	 * @return boolean value if transfer was successful or not.
	 * @throws IOException
	 */
	public boolean transferFilesIntoDevice() throws IOException {
		//create .restore file, put it into corresponding location
		boolean result = false;

		// The finally block empties the temp folder on success and on failure alike, so a retry
		// needs a new prepareTemporaryCopy call first.
		try {
			// If the restore indicator cannot be generated, nothing is sent to the device and
			// false is returned.
			result = manifestHelper.generateRestoreIndicator();
			
			if(result) {
				//go through all files from local temp folder to put it into /system/restore folder on the device
				
				//check if dir exists already (normally it doesn't)
				if(this.isRestoreDirOnDevice())
					//clean the folder from redundant files.
					this.cleanRemoteDirectory("/system/restore");

				BIFile[] tempFiles = manifestHelper.getTempDirectory().listFiles();

				BFileTransfer fileTransfer = new BFileTransfer(this.ne2DeviceExt);
				
				for (BIFile file: tempFiles) {
					//put into system/restore by a corresponding local path
					fileTransfer.filePut("/system/restore", file.getFileName(), file.read());
				}
				
				Map<String, LocalDateTime> restoreFiles = fileTransfer.folderGet("/system/restore");
				int remoteFilesCount = restoreFiles.size();
				
				// Success is judged by count only: 3 local temp files and 3 entries in
				// /system/restore give true. Names and contents are not compared, so leftovers in
				// the folder would upset the count, which is why it is cleaned first.
				result = remoteFilesCount == tempFiles.length ? true : false;
			}
		} finally {
			//clean out the temp folder in any case
			manifestHelper.getTempDirectory().delete();
		}
		
		return result;
	}

	/**
	 * Whether should allow restore depending on the OS version of the backup.
	 * @param withIpSettings Whether should use device ip address settings
	 * @param osVersionFromBackup OS version of the selected backup
	 * @param installedOsVersion currently installed OS version on the device
	 */
	public boolean shouldAllowRestore(boolean withIpSettings, String osVersionFromBackup, String installedOsVersion)
	{
		// With IP settings kept, every version pair is allowed.
		if (withIpSettings) {
			return true;
		}
		if (OsUpdateHelper.compareVersions(installedOsVersion, "1.7.0.0") >= 0 &&
			OsUpdateHelper.compareVersions(osVersionFromBackup, "1.7.0.0") < 0) {
			return false;
		}
		return true;
	}

	/**
	 * Removes configuration files depending on the OS version of the backup
	 * @param osVersionFromBackup The OS version of the selected backup
	 */
	public boolean removeConfigurationFilesIfNeeded(String osVersionFromBackup)
	{
		boolean result = true;
		
		try {
			
			BFileTransfer fileTransfer = new BFileTransfer(this.ne2DeviceExt);
			
			if(OsUpdateHelper.compareVersions(osVersionFromBackup, "1.7.0.0") < 0) {
				fileTransfer.fileDelete("/configs", "framework.core.dns.config.json");
				fileTransfer.fileDelete("/configs", "framework.core.ethernet.config.json");
				fileTransfer.fileDelete("/configs", "framework.core.ifnet.config.json");
			}
			if (OsUpdateHelper.compareVersions(osVersionFromBackup, "1.6.0.0") < 0)	{
				fileTransfer.fileDelete("/configs", "framework.core.config.json");
				fileTransfer.fileDelete("/configs", "library.bacnet.config.json");
			}
		} catch(Exception e) {
			// Any exception ends the deletions early and gives false; files deleted before it stay
			// deleted.
			result = false;
		}
		
		return result;
	}

    private boolean isRestoreDirOnDevice() {
      BFileTransfer currentFile = new BFileTransfer(this.ne2DeviceExt);
      Map<String, LocalDateTime> folderInfo = currentFile.folderGet("/system");
      Set<String> entries = folderInfo.keySet();
      
      // Keys of the listing are entry names, so a "restore" key means the folder exists under
      // /system.
      if ( entries.contains("restore") ) {
        return true;
      }
      return false;
    }
  
    private boolean cleanRemoteDirectory(String restoreDir) {
      BFileTransfer fileTransfer = new BFileTransfer(this.ne2DeviceExt);
      Map<String, LocalDateTime> restoreFiles = fileTransfer.folderGet(restoreDir);

      restoreFiles.keySet().forEach((m) -> {
        fileTransfer.fileDelete(restoreDir, m);
      });

      // The folder is listed again after deleting, and the method reports true only if nothing is
      // left.
      restoreFiles = fileTransfer.folderGet(restoreDir);
      if ( restoreFiles.size() == 0 ) {
        return true;
      }
      return false;
    }

	/**
	 * Currently has no effect.
	 */
	public void prepareArchiveTempDir()
	{
	}

	/**
	 * Downloads the files of the device backup into a local backup folder
	 * @return true on success or false on failure
	 */
    public boolean downloadBackup(String backupFileName) throws Exception
    {
	  // A per-file failure in the loop is logged and makes the result false; the remaining files
	  // are still processed.
	  final boolean[] result = { true };

	  //create backup folder (in order to avoid problems with deleting)
	  OrdQuery[] ordQueriesBackup = BOrd.make(FileUtil.BACKUPS_FILE_ORD, "file:"+backupFileName).normalize().parse();
      FilePath backupFileFilePath = (FilePath) ordQueriesBackup[ordQueriesBackup.length - 1];
      BIFile backupFile = BFileSystem.INSTANCE.findFile(backupFileFilePath);
      
      // An existing local backup folder is deleted so the download replaces it rather than merging
      // with old files.
      if(backupFile != null)
        BFileSystem.INSTANCE.delete(backupFileFilePath); //remove existing folder to replace with new
      
      BFileSystem.INSTANCE.makeDir(backupFileFilePath); //create empty directory
      String backupBody = backupFileFilePath.getBody();
      // The trailing slash makes the prefix check below exact: with base ".../Backup_1/", a path
      // ".../Backup_10/x" is rejected, which a base without the slash would accept.
      final String backupBasePath = backupBody.endsWith("/") ? backupBody : backupBody + "/";
  	
	  //begin with actual downloading
      BFileTransfer fTransfer = new BFileTransfer(ne2DeviceExt);
  	  Map<String, LocalDateTime> systemFiles = fTransfer.folderGet("/system/backup");
      
      systemFiles.keySet().forEach(f ->
      {
        byte[] content = null;
        System.out.println("[doRestoreOnDeviceBackup] backupFiles file: " + f);
        	
        content = fTransfer.getFileContent("/system/backup", f);
        
        // Null or empty content is skipped, and no local file is created for it.
        if(content != null && content.length > 0) {
          try {
            //create file to be hold by the content
            if (!isSingleFileName(f))
              throw new IOException("Invalid file name: " + f);
           
      	    // Two guards apply: the name must be a single file name, and the normalized path must
      	    // still lie under backupBasePath.
      	    OrdQuery[] ordQueriesBackupFiles = BOrd.make(FileUtil.BACKUPS_FILE_ORD, "file:"+backupFileName+"/"+f).normalize().parse();
            FilePath dirFilePath = (FilePath) ordQueriesBackupFiles[ordQueriesBackupFiles.length - 1];
            if (!dirFilePath.getBody().startsWith(backupBasePath))
              throw new IOException("File path outside of backup folder: " + f);
            BFileSystem fileSystem = BFileSystem.INSTANCE;
            BIFile file = fileSystem.findFile(dirFilePath);
              
            if(file != null)
              fileSystem.delete(dirFilePath); //remove existing file to replace with new
              
            file = fileSystem.makeFile(dirFilePath); //get BIFile to write into
    		
            //write content
            OutputStream stream = file.getOutputStream(); //needed for any kind of writing
            stream.write(content);
    		stream.flush();
    		stream.close();
          } catch(Exception e) {
        	System.out.println("[doRestoreOnDeviceBackup] failed to save systemFile: " + f);
        	result[0] = false;
          }
        }   
      });

	  return result[0];
    }

	/**
	 * Checks that the given name denotes a single file inside a folder.
	 */
	private static boolean isSingleFileName(String name)
	{
		// Rejects null, empty, "." and "..", and any name containing '/' or '\'. For example
		// "manifest.yml" passes and "a/b" fails.
		return name != null && !name.isEmpty() && !name.equals(".") && !name.equals("..")
			&& name.indexOf('/') < 0 && name.indexOf('\\') < 0;
	}

	/**
	 * Gets backups found in the defined device path as a {@link BListOfBackupFiles}
	 * @return {@link BListOfBackupFiles}
	 */
	public BListOfBackupFiles doGetOnDeviceBackups()
	{
	  BListOfBackupFiles onDeviceBackups = new BListOfBackupFiles();
	  BFileTransfer fileTransfer = new BFileTransfer(ne2DeviceExt);
	  Map<String, LocalDateTime> files = fileTransfer.folderGet("/system/backup");

	  if (files.keySet().contains("manifest.sig")) {
	    fileTransfer.fileGet("/system/backup", "manifest.sig");
	  }
	  // Without manifest.yml an empty list is returned, never null.
	  if (!files.keySet().contains("manifest.yml")){
	    return new BListOfBackupFiles();
	  }
	  Map<String, Map<LocalDateTime, Object[]>> manifestYml = fileTransfer.fileGet("/system/backup", "manifest.yml");
	  manifestYml.entrySet().stream().forEach(m -> {
	    BBackupFile backupFile = new BBackupFile();

	    // The serial number is turned into a double and printed with no decimals, so 12345.0 gives
	    // "Backup_12345"; a fractional part is rounded.
	    backupFile.setBackupName("Backup_" + String.format("%.0f", Double.valueOf(ne2DeviceExt.getSoftwareManager().getSerialNumber())));

	    Map<LocalDateTime, Object[]> details = m.getValue();
	    // Only the chunks under the first timestamp key are used; an entry with no keys adds
	    // nothing.
	    Optional<LocalDateTime> key0 = details.keySet().stream().findFirst();
	    if (!key0.isPresent()) {
	      return;
	    }
	    Object[] objects = details.get(key0.get());
	    int length = 0;

	    // Each chunk must be a byte[]. Chunks of 3 and 5 bytes are joined in order into one 8-byte
	    // array.
	    for (Object obj : objects) {
	      length += ((byte[])obj).length;
	    }
	    byte[] fileContent = new byte[length];
	    int index = 0;
	    
	    for (Object obj : objects) {
	      System.arraycopy(obj, 0, fileContent, index, ((byte[])obj).length);
	      index += ((byte[])obj).length;
	    }

	    // The bytes are decoded with the platform default charset.
	    try (YamlReader yaml = new YamlReader(new String(fileContent))) {
	      HierarchicalManifest hierarchicalManifest = yaml.read(HierarchicalManifest.class);

	      // A manifest that reads as null adds no entry; YAML and IO errors are printed and also
	      // add no entry.
	      if(null == hierarchicalManifest) return;
	      
	      long timerTicks = hierarchicalManifest.getDate();
	      LocalDateTime datetime = ManifestHelper.fromUTCTimeTick(timerTicks);
	      DateTimeFormatter dtFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
	      try {
            backupFile.setTimestamp(datetime.format(dtFormatter));
	      } catch (Exception e) {
	        e.printStackTrace();
	        // If formatting fails, the ISO form from LocalDateTime.toString is used instead.
	        backupFile.setTimestamp(datetime.toString());
	      }
	      backupFile.setDeviceModel(ne2DeviceExt.getSoftwareManager().getModel());

	      onDeviceBackups.addBackupFile(backupFile);
	    } catch (YamlException ye) {
	      ye.printStackTrace();
	    } catch (IOException ioe) {
	      ioe.printStackTrace();
	    }
	  });


      return onDeviceBackups;
	}

	/**
	 * ManifestHelper getter.
	 */
	public ManifestHelper getManifestHelper()
	{
		return manifestHelper;
	}
}
