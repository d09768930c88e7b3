package com.prirara.nE2Link.utils;

import com.prirara.ifnetclient.model.RemoteDevice;
import com.prirara.nE2Link.BNanoComponent;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.actions.BInstallUninstallSoftwareManagerArgs;
import com.prirara.nE2Link.actions.BSoftwareManagerArgs;
import com.prirara.nE2Link.notifications.BMessageNotification;
import com.prirara.nE2Link.notifications.BMessageTypeEnum;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.file.BFileSystem;
import javax.baja.file.BIFile;
import javax.baja.file.FilePath;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdQuery;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

/**
 * SoftwareManager Component manages the installed libraries on a remote device.
 * It allows for installing and uninstalling libraries, as well as upgrading the OS.
 *
 */
@NiagaraType
@NiagaraProperties(
		{
				@NiagaraProperty(name = "iFnetPort", type = "int", defaultValue = "80", flags = 1)
				, @NiagaraProperty(name = "ipAddress", type = "String", defaultValue = "\"192.168.1.123\"", flags = 1)
				, @NiagaraProperty(name = "lastConnected", type = "String", defaultValue = "", flags = 1)
				, @NiagaraProperty(name = "macAddress", type = "String", defaultValue = "", flags = 1)
				, @NiagaraProperty(name = "maximumDataPoints", type = "int", defaultValue = "150", flags = 1)
				, @NiagaraProperty(name = "deviceName", type = "String", defaultValue = "", flags = 1)
				, @NiagaraProperty(name = "model", type = "String", defaultValue = "", flags = 1)
				, @NiagaraProperty(name = "oSVersion", type = "String", defaultValue = "", flags = 1)
				, @NiagaraProperty(name = "minimumOsVersion", type = "String", defaultValue = "", flags = 5)
				, @NiagaraProperty(name = "ping", type = "String", defaultValue = "", flags = 1)
				, @NiagaraProperty(name = "serialNumber", type = "double", defaultValue = "0", facets = @Facet(name = "BFacets.PRECISION", value = "0"), flags = 1)
				, @NiagaraProperty(name = "notLoadedLibs", type = "String", defaultValue = "", flags = 1)
		}
)
@NiagaraActions(
		{
				@NiagaraAction(name = "upgradeAll", flags = 4)
				, @NiagaraAction(
				name = "installAndUninstallFiles",
				parameterType = "BInstallUninstallSoftwareManagerArgs",
				defaultValue = "new BInstallUninstallSoftwareManagerArgs()",
				flags = 20
		)
				, @NiagaraAction(name = "restartDevice", flags = 4)
		}
)
@SuppressWarnings("unused")
public class BSoftwareManager extends BComponent {
	//region Property "iFnetPort"

	/**
	 * Slot for the {@code iFnetPort} property.
	 * iFnet Port.
	 * @see #getIFnetPort
	 * @see #setIFnetPort
	 */
	public static final Property iFnetPort = newProperty(1, 80, null);

	/**
	 * Get the {@code iFnetPort} property.
	 * iFnet Port.
	 * @see #iFnetPort
	 */
	public int getIFnetPort() { return getInt(iFnetPort); }

	/**
	 * Set the {@code iFnetPort} property.
	 * iFnet Port.
	 * @see #iFnetPort
	 */
	public void setIFnetPort(int v) { setInt(iFnetPort, v, null); }

	//endregion

	//region Property "ipAddress"

	/**
	 * Slot for the {@code ipAddress} property.
	 * IP Address.
	 * @see #getIpAddress
	 * @see #setIpAddress
	 */
	public static final Property ipAddress = newProperty(1, "192.168.1.123", null);

	/**
	 * Get the {@code ipAddress} property.
	 * IP Address.
	 * @see #ipAddress
	 */
	public String getIpAddress() { return getString(ipAddress); }

	/**
	 * Set the {@code ipAddress} property.
	 * IP Address.
	 * @see #ipAddress
	 */
	public void setIpAddress(String v) { setString(ipAddress, v, null); }

	//endregion

	//region Property "lastConnected"

	/**
	 * Slot for the {@code lastConnected} property.
	 * Last Connected.
	 * @see #getLastConnected
	 * @see #setLastConnected
	 */
	public static final Property lastConnected = newProperty(1, "", null);

	/**
	 * Get the {@code lastConnected} property.
	 * Last Connected.
	 * @see #lastConnected
	 */
	public String getLastConnected() { return getString(lastConnected); }

	/**
	 * Set the {@code lastConnected} property.
	 * Last Connected.
	 * @see #lastConnected
	 */
	public void setLastConnected(String v) { setString(lastConnected, v, null); }

	//endregion

	//region Property "macAddress"

	/**
	 * Slot for the {@code macAddress} property.
	 * MAC Address.
	 * @see #getMacAddress
	 * @see #setMacAddress
	 */
	public static final Property macAddress = newProperty(1, "", null);

	/**
	 * Get the {@code macAddress} property.
	 * MAC Address.
	 * @see #macAddress
	 */
	public String getMacAddress() { return getString(macAddress); }

	/**
	 * Set the {@code macAddress} property.
	 * MAC Address.
	 * @see #macAddress
	 */
	public void setMacAddress(String v) { setString(macAddress, v, null); }

	//endregion

	//region Property "maximumDataPoints"

	/**
	 * Slot for the {@code maximumDataPoints} property.
	 * Maximum number of data points.
	 * @see #getMaximumDataPoints
	 * @see #setMaximumDataPoints
	 */
	public static final Property maximumDataPoints = newProperty(1, 150, null);

	/**
	 * Get the {@code maximumDataPoints} property.
	 * Maximum number of data points.
	 * @see #maximumDataPoints
	 */
	public int getMaximumDataPoints() { return getInt(maximumDataPoints); }

	/**
	 * Set the {@code maximumDataPoints} property.
	 * Maximum number of data points.
	 * @see #maximumDataPoints
	 */
	public void setMaximumDataPoints(int v) { setInt(maximumDataPoints, v, null); }

	//endregion

	//region Property "deviceName"

	/**
	 * Slot for the {@code deviceName} property.
	 * Device Name.
	 * @see #getDeviceName
	 * @see #setDeviceName
	 */
	public static final Property deviceName = newProperty(1, "", null);

	/**
	 * Get the {@code deviceName} property.
	 * Device Name.
	 * @see #deviceName
	 */
	public String getDeviceName() { return getString(deviceName); }

	/**
	 * Set the {@code deviceName} property.
	 * Device Name.
	 * @see #deviceName
	 */
	public void setDeviceName(String v) { setString(deviceName, v, null); }

	//endregion

	//region Property "model"

	/**
	 * Slot for the {@code model} property.
	 * Device Model.
	 * @see #getModel
	 * @see #setModel
	 */
	public static final Property model = newProperty(1, "", null);

	/**
	 * Get the {@code model} property.
	 * Device Model.
	 * @see #model
	 */
	public String getModel() { return getString(model); }

	/**
	 * Set the {@code model} property.
	 * Device Model.
	 * @see #model
	 */
	public void setModel(String v) { setString(model, v, null); }

	//endregion

	//region Property "oSVersion"

	/**
	 * Slot for the {@code oSVersion} property.
	 * Operating System Version.
	 * @see #getOSVersion
	 * @see #setOSVersion
	 */
	public static final Property oSVersion = newProperty(1, "", null);

	/**
	 * Get the {@code oSVersion} property.
	 * Operating System Version.
	 * @see #oSVersion
	 */
	public String getOSVersion() { return getString(oSVersion); }

	/**
	 * Set the {@code oSVersion} property.
	 * Operating System Version.
	 * @see #oSVersion
	 */
	public void setOSVersion(String v) { setString(oSVersion, v, null); }

	//endregion

	//region Property "minimumOsVersion"

	/**
	 * Slot for the {@code minimumOsVersion} property.
	 * Minimum OS version that may be selected.
	 * @see #getMinimumOsVersion
	 * @see #setMinimumOsVersion
	 */
	public static final Property minimumOsVersion = newProperty(5, "", null);

	/**
	 * Get the {@code minimumOsVersion} property.
	 * Minimum OS version that may be selected.
	 * @see #minimumOsVersion
	 */
	public String getMinimumOsVersion() { return getString(minimumOsVersion); }

	/**
	 * Set the {@code minimumOsVersion} property.
	 * Minimum OS version that may be selected.
	 * @see #minimumOsVersion
	 */
	public void setMinimumOsVersion(String v) { setString(minimumOsVersion, v, null); }

	//endregion

	//region Property "ping"

	/**
	 * Slot for the {@code ping} property.
	 * Ping.
	 * @see #getPing
	 * @see #setPing
	 */
	public static final Property ping = newProperty(1, "", null);

	/**
	 * Get the {@code ping} property.
	 * Ping.
	 * @see #ping
	 */
	public String getPing() { return getString(ping); }

	/**
	 * Set the {@code ping} property.
	 * Ping.
	 * @see #ping
	 */
	public void setPing(String v) { setString(ping, v, null); }

	//endregion

	//region Property "serialNumber"

	/**
	 * Slot for the {@code serialNumber} property.
	 * Serial Number.
	 * @see #getSerialNumber
	 * @see #setSerialNumber
	 */
	public static final Property serialNumber = newProperty(1, 0, BFacets.make(BFacets.PRECISION, 0));

	/**
	 * Get the {@code serialNumber} property.
	 * Serial Number.
	 * @see #serialNumber
	 */
	public double getSerialNumber() { return getDouble(serialNumber); }

	/**
	 * Set the {@code serialNumber} property.
	 * Serial Number.
	 * @see #serialNumber
	 */
	public void setSerialNumber(double v) { setDouble(serialNumber, v, null); }

	//endregion

	//region Property "notLoadedLibs"

	/**
	 * Slot for the {@code notLoadedLibs} property.
	 * Libraries which are not loaded on the device.
	 * @see #getNotLoadedLibs
	 * @see #setNotLoadedLibs
	 */
	public static final Property notLoadedLibs = newProperty(1, "", null);

	/**
	 * Get the {@code notLoadedLibs} property.
	 * Libraries which are not loaded on the device.
	 * @see #notLoadedLibs
	 */
	public String getNotLoadedLibs() { return getString(notLoadedLibs); }

	/**
	 * Set the {@code notLoadedLibs} property.
	 * Libraries which are not loaded on the device.
	 * @see #notLoadedLibs
	 */
	public void setNotLoadedLibs(String v) { setString(notLoadedLibs, v, null); }

	//endregion

	//region Action "upgradeAll"

	/**
	 * Slot for the {@code upgradeAll} action.
	 * @see #upgradeAll()
	 */
	public static final Action upgradeAll = newAction(4, null);

	/**
	 * Invoke the {@code upgradeAll} action.
	 * @see #upgradeAll
	 */
	public void upgradeAll() { invoke(upgradeAll, null, null); }

	//endregion

	//region Action "installAndUninstallFiles"

	/**
	 * Slot for the {@code installAndUninstallFiles} action.
	 * @see #installAndUninstallFiles(BInstallUninstallSoftwareManagerArgs parameter)
	 */
	public static final Action installAndUninstallFiles = newAction(20, new BInstallUninstallSoftwareManagerArgs(), null);

	/**
	 * Invoke the {@code installAndUninstallFiles} action.
	 * @see #installAndUninstallFiles
	 */
	public void installAndUninstallFiles(BInstallUninstallSoftwareManagerArgs parameter) { invoke(installAndUninstallFiles, parameter, null); }

	//endregion

	//region Action "restartDevice"

	/**
	 * Slot for the {@code restartDevice} action.
	 * @see #restartDevice()
	 */
	public static final Action restartDevice = newAction(4, null);

	/**
	 * Invoke the {@code restartDevice} action.
	 * @see #restartDevice
	 */
	public void restartDevice() { invoke(restartDevice, null, null); }

	//endregion

	//region Type

	@Override
	public Type getType()
	{
		return TYPE;
	}

	/**
	 * The {@link Type Type} of this class.
	 */
	public static final Type TYPE = Sys.loadType(BSoftwareManager.class);
	protected static final Lexicon LEX = Lexicon.make(BSoftwareManager.class);

	/**
	 * Returns the slot display name from the lexicon for this class and the specified slot.
	 * @param slot The slot object for which to get the display name.
	 * @param cx The context for getting the display name.
	 * @return The display name for the specified slot.
	 */
	@Override
	public String getDisplayName(Slot slot, Context cx)
	{
		if (slot.equals(iFnetPort))
		{
			return LEX.get("SoftwareManager.iFnetPort", "IFnet Port");
		}
		else if (slot.equals(oSVersion))
		{
			return LEX.get("SoftwareManager.oSVersion", "OS Version");
		}
		return super.getDisplayName(slot, cx);
	}

	//endregion

	//region public methods

	/**
	 * Handler for the {@code upgradeAll} action; currently does nothing.
	 */
	public void doUpgradeAll()
	{

	}

	/**
	 * Installs the given files, then uninstalls the given files, and restarts the device.
	 * @param softwareManagerArgs installed and uninstalled files.
	 */
	public void doInstallAndUninstallFiles(BInstallUninstallSoftwareManagerArgs softwareManagerArgs)
	{
		// handle upgrade progress status
		Property upgradeP = getProperty(UPGRADE_PROGRESS_PROP_NAME);
		try
		{
			boolean hasConnection = true;
			if (upgradeP == null)
			{
				// The property is added on first use with flags 5, and later runs only overwrite
				// its value. upgradeP is fetched again here because the one read before the if was
				// null.
				add(UPGRADE_PROGRESS_PROP_NAME, BUpgradingStatus.inProgress, 5);
				upgradeP = this.getProperty(UPGRADE_PROGRESS_PROP_NAME);
			}
			else
			{
				this.set(UPGRADE_PROGRESS_PROP_NAME, BUpgradingStatus.inProgress);
			}

			// An empty string splits to a single empty element, so "" means no files; the check on
			// line 510 relies on that. Separators are ";" and each piece is passed on as given, so
			// "a;;b" yields an empty name in the middle.
			String[] filesToInstall = softwareManagerArgs.getInstallFiles().split(";");
			String[] filesToUninstall = softwareManagerArgs.getUninstallFiles().split(";");

			// install new files and uninstall old ones
			if (!(filesToInstall.length == 1 && filesToInstall[0].isEmpty()))
			{
				for (int i = 0; i < filesToInstall.length; i++)
				{
					// The &= keeps hasConnection false once any single install reports no
					// connection, yet the remaining files are still attempted. An IOException
					// thrown here skips the uninstalls and the restart and lands in the catch
					// block.
					hasConnection &= install(new BSoftwareManagerArgs(filesToInstall[i]), (BNe2DeviceExt) getParent());
				}
			}
			if (!(filesToUninstall.length == 1 && filesToUninstall[0].isEmpty()))
			{
				for (int i = 0; i < filesToUninstall.length; i++)
				{
					// Uninstalls run only after every install has returned. A failed delete also
					// clears hasConnection, so it is reported with the same "not connected"
					// message.
					hasConnection &= uninstall(new BSoftwareManagerArgs(filesToUninstall[i]), (BNe2DeviceExt) getParent());
				}
			}

			// A null context is passed in. If the device is not connected, doRestartDevice calls
			// cx.getFacets() on that null, and the resulting exception is caught below and sets
			// the status to error.
			doRestartDevice(null);

			set(upgradeP, BUpgradingStatus.finished);

			// The status is already set to finished at this point, so a missing connection is
			// reported only through the notification and never through the status property.
			if (!hasConnection)
			{
				LOGGER.severe("Remote device is not connected! Please connect to device first before invoking this action!");
				BMessageNotification msg = BMessageNotification.make(BMessageTypeEnum.error, "Install File Error", "Remote device is not connected! Please connect to device first before invoking this action!");
				msg.raise(softwareManagerArgs.getCallContext());
			}
		}
		catch (Exception exception)
		{
			// Any exception ends up here, including a failed file read or a bad cast of the
			// parent, and every one of them is reported with the same "not connected" text.
			LOGGER.severe("Remote device is not connected! Please connect to device first before invoking this action!");
			BMessageNotification msg = BMessageNotification.make(BMessageTypeEnum.error, "Install File Error", "Remote device is not connected! Please connect to device first before invoking this action!");
			msg.raise(softwareManagerArgs.getCallContext());
			set(upgradeP, BUpgradingStatus.error);
		}
	}

	/**
	 * Install a library to the remote device via BFileTransfer.
	 * The LibraryName is contained in the softwareManagerArgs argument.
	 * For OS upgrade the library name must contain the string "os-".
	 *
	 * @param softwareManagerArgs contains information about transferred file like library name or installed and uninstall files separated by ";".
	 * @param ne2DeviceExt        the parent device to the file transfer server.
	 * @return false if no active connection exists.
	 * @throws IOException when reading or transferring the file fails.
	 */
	public static boolean install(BSoftwareManagerArgs softwareManagerArgs, BNe2DeviceExt ne2DeviceExt) throws IOException
	{
		boolean hasConnection = true;
		RemoteDevice remoteDevice = ne2DeviceExt.getRemoteDevice();
		// With no device or no live connection, nothing is read or sent and the method returns
		// false.
		if (remoteDevice == null || !remoteDevice.Remote.isConnected())
		{
			return !hasConnection;
		}

		// Any library name containing "os-" anywhere is treated as an OS image, not only names
		// that start with it.
		boolean isOsInstall = softwareManagerArgs.getLibraryName().contains("os-");

		BOrd fileFolder = isOsInstall ? FileUtil.OS_FILE_ORD.normalize() : FileUtil.LIBRARIES_FILE_ORD.normalize();
		BOrd ord = BOrd.make(fileFolder, "file:" + softwareManagerArgs.getLibraryName()).normalize();
		OrdQuery[] ordQueries = ord.parse();
		// The last query of the parsed ord is the file path. The cast assumes that both folder
		// ords end in a file query.
		FilePath path = (FilePath) ordQueries[ordQueries.length - 1];
		BFileSystem configFS = BFileSystem.INSTANCE;
		BIFile source = configFS.findFile(path);
		// A missing source file is skipped without any message and still counts as success.
		if (source != null)
		{
			BFileTransfer fileTransfer = new BFileTransfer(ne2DeviceExt);
			// For a library, the target name is the source name up to its first "-" plus ".pe",
			// for example "modbus-2.1.pe" becomes "modbus.pe". An OS image is always written to
			// /system/update as update.bin.
			String destFileName = isOsInstall ? "update.bin" : source.getFileName().split("-")[0] + ".pe";
			String systemUpdate = "/system/update";
			String destFolder = isOsInstall ? systemUpdate : systemLibraries;
			fileTransfer.filePut(destFolder, destFileName, source.read());
		}

		return hasConnection;
	}

	/**
	 * Uninstall a library from the remote device.
	 * The LibraryName is contained in the softwareManagerArgs argument.
	 *
	 * @param softwareManagerArgs contains information about library name or installed and uninstall files separated by ";".
	 * @param ne2DeviceExt        The parent device of the Software Manager. Contains connection information.
	 * @return false if no active connection exists or the deletion failed, otherwise true.
	 */
	public static boolean uninstall(BSoftwareManagerArgs softwareManagerArgs, BNe2DeviceExt ne2DeviceExt)
	{
		boolean hasConnection = false;
		RemoteDevice remoteDevice = ne2DeviceExt.getRemoteDevice();
		// A null device counts as not connected; the && stops before remoteDevice is dereferenced.
		hasConnection = remoteDevice != null && remoteDevice.Remote.isConnected();
		try
		{
			// check if connection exists.
			if (!hasConnection)
			{
				return hasConnection;
			}
			BFileTransfer fileTransfer = new BFileTransfer(ne2DeviceExt);
			// The library name is passed to fileDelete exactly as given, with no ".pe" added,
			// unlike the name that install writes.
			hasConnection = fileTransfer.fileDelete(systemLibraries, softwareManagerArgs.getLibraryName());
		}
		catch (Exception e)
		{
			hasConnection = false;
			LOGGER.severe(String.format("[uninstall] failed to uninstall library %s", softwareManagerArgs.getLibraryName()));
		}
		return hasConnection;
	}

	/**
	 * Restart the remote targeted device.
	 */
	public void doRestartDevice(Context cx)
	{
		// Restart device.
		BNe2DeviceExt ne2DeviceExt = (BNe2DeviceExt) getParent();
		RemoteDevice remoteDevice = ne2DeviceExt.getRemoteDevice();
		boolean isConnected =  remoteDevice != null && remoteDevice.Remote.isConnected();
		if (isConnected)
		{
			// This assumes the parent exposes a nano component named "iFnet". If the lookup
			// returns null, the getGlobalIndex call below throws.
			BNanoComponent iFnet = (BNanoComponent) ne2DeviceExt.doGetNanoComponentByName(BString.make("iFnet"));
			List<SerializableForm> elementList;
			Object[] objects = new Object[3];
			// The global index is narrowed to short. An index above 32767 wraps around to a
			// negative value.
			objects[0] = (short)iFnet.getGlobalIndex();
			objects[1] = "RestartDevice";
			objects[2] = null;

			SerializableForm form = new SerializableForm(DataMarker.WriteData, objects);
			// The reply may be null, and then nothing is checked. An ErrorData element is only
			// logged and does not stop the disconnect.
			elementList = remoteDevice.Remote.Invoke(form);

			if (elementList != null)
			{
				for (SerializableForm serializableForm : elementList)
				{
					for (SerializableForm elem : serializableForm.elements.toSerializableForms())
					{
						if(LOGGER.isLoggable(Level.INFO))
						{
							LOGGER.info(String.format("[doRestartDevice]: elem.marker: '%s'.\n", elem.marker));
						}
						if (elem.marker == DataMarker.ErrorData)
						{
							LOGGER.severe("restart device has failed.");
						}
					}
				}
			}
			// The session is dropped whether or not the restart succeeded, so a new connection is
			// needed before the next action.
			ne2DeviceExt.disconnect();
		}
		else
		{
			LOGGER.severe("Remote device is not connected! Please connect to device first before invoking this action!");
			BMessageNotification msg = BMessageNotification.make(BMessageTypeEnum.deviceDisconnected);
			// cx must not be null here, or this line throws.
			msg.raise(cx.getFacets());
		}
	}


	/**
	 * Returns true if the current OS version is smaller than the parameter version.
	 *
	 * @param otherVersionString the version string to compare.
	 * @return True or false.
	 */
	public boolean versionSmallerThan(String otherVersionString)
	{
		String[] thisVersionArray = getOSVersion().split("\\.");
		String[] otherVersionArray = otherVersionString.split("\\.");

		int length = Math.max(thisVersionArray.length, otherVersionArray.length);

		for (int i = 0; i < length; i++)
		{
			int thisPart = i < thisVersionArray.length && !thisVersionArray[i].equals("") ? Integer.parseInt(thisVersionArray[i]) : 0;
			int thatPart = i < otherVersionArray.length && !otherVersionArray[i].equals("") ? Integer.parseInt(otherVersionArray[i]) : 0;
			if (thisPart < thatPart)
			{
				return true;
			}
			if (thisPart > thatPart)
			{
				return false;
			}
		}
		// Equal versions are not smaller, so versionGreaterThan returns true for them.
		return false;
	}

	/**
	 * Returns true if the OS version is greater than or equal to the parameter string.
	 * Calls the {@link #versionSmallerThan(String)} implementation.
	 *
	 * @param otherVersionString the version string to compare.
	 * @return true or false.
	 */
	public boolean versionGreaterThan(String otherVersionString)
	{
		// This is true for equal versions as well, so it means greater than or equal.
		return !versionSmallerThan(otherVersionString);
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isChildLegal(BComponent kid)
	{
		// This component rejects every child component. The status property added at runtime is a
		// value rather than a child component.
		return false;
	}

	/**
	 * Checks whether changing from the installed OS version to the selected one should be blocked.
	 * A change is blocked when the selected version is below the minimum OS version, or when the
	 * installed version has reached release 1.8.0.0 (or 1.7.0.0) and the selected version is below that release.
	 *
	 * @param oldOSVersion      The current oS version.
	 * @param newOSVersion      The new oS version.
	 * @return True or false.
	 */
	public boolean shouldBlockVersionChange(String oldOSVersion, String newOSVersion)
	{
		// check if selected version is smaller than the minimum version limit.
		if (OsUpdateHelper.compareVersions(newOSVersion, getMinimumOsVersion()) < 0)
		{
			return true;
		}

		// check if selected version is below the release already reached.
		String intermediateVersion = "";
		if (OsUpdateHelper.compareVersions(oldOSVersion, BackupConstants.Release1_8) >= 0)
		{
			intermediateVersion = BackupConstants.Release1_8;
		}
		else if (OsUpdateHelper.compareVersions(oldOSVersion, BackupConstants.Release1_7) >= 0)
		{
			intermediateVersion = BackupConstants.Release1_7;
		}
		// An empty intermediateVersion means no release lock applies.
		return !intermediateVersion.equals("") && OsUpdateHelper.compareVersions(newOSVersion, intermediateVersion) < 0;
	}

////////////////////////////////////////////////////////////////
// BIcon
////////////////////////////////////////////////////////////////
	@Override
	public BIcon getIcon() { return icon; }
	private static final BIcon icon = BIcon.make("module://nE2Link/rc/icons/x16/softwareManager.svg");

	//endregion

	//region private and protected members

	protected static Logger LOGGER = Logger.getLogger(BSoftwareManager.TYPE.getTypeSpec().getModuleName());

	// This is the name of the dynamic status property that doInstallAndUninstallFiles creates on
	// first use and reuses afterwards.
	public final static String UPGRADE_PROGRESS_PROP_NAME = "upgradeProp";

	private static final String systemLibraries = "/system/libraries";

	//endregion
}
