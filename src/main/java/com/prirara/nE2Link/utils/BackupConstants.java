package com.prirara.nE2Link.utils;

/**
 * Constants for upgrading the OS of remote device.
 */
public class BackupConstants
{

	/**
	 * Number of ticks per millisecond, used for the datetime format in the backup manifest.
	 */
	public static final long TICKS_PER_MILLISECOND = 10000L;
	/**
	 * Number of ticks between 0001-01-01 and the Unix epoch.
	 */
	public static final long TICKS_AT_EPOCH = 621355968000000000L;

	/**
	 * Name of the manifest signature file.
	 */
	public static final String ManifestSig = "manifest.sig";
	/**
	 * Name of the top level manifest file.
	 */
	public static final String ManifestYml = "manifest.yml";
	/**
	 * Name of the hierarchical files.yml manifest file.
	 */
	public static final String FilesYml = "files.yml";

	/**
	 * Name of the manifest signature file.
	 */
	public static final String ManifestSignatureFileName = ManifestSig;
	/**
	 * Name of the top level manifest file.
	 */
	public static final String ManifestFileName = ManifestYml;
	/**
	 * Name of the hierarchical files.yml manifest file.
	 */
	public static final String FilesManifestFileName = FilesYml;


	/**
	 * Root path on the device's system disk.
	 */
	public static final String RootPath = "/system";
	/**
	 * Backup path on the device's system disk.
	 */
	public static final String BackupPath = RootPath + "/backup";
	/**
	 * Path for the update file on the device's system disk.
	 */
	public static final String UpdatePath = RootPath + "/update";

	/**
	 * Restore path on the device's system disk.
	 */
	public static final String RestorePath = RootPath + "/restore";
	/**
	 * Name of the restore directory.
	 */
	public static final String RestoreDirName = "restore";
	/**
	 * Name of the temporary directory.
	 */
	public static final String TempFolder = "temp";

	/**
	 * Release markers are in four-part dotted form. BSoftwareManager compares against Release1_7
	 * and Release1_8 to lock downgrades.
	 */
	public static final String Release1_6 = "1.6.0.0";
	public static final String Release1_7 = "1.7.0.0";
	public static final String Release1_8 = "1.8.0.0";

}
