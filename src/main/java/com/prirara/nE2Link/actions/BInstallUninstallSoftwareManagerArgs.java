package com.prirara.nE2Link.actions;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Arg object listing the files to install and to uninstall through the software manager
 */
@NiagaraType
@NiagaraProperties(
{
	// Both lists are plain strings; how several file names are joined inside one string is left to
	// whoever reads them.
	@NiagaraProperty(
		name = "installFiles",
		type = "String",
		defaultValue = ""
	),
	@NiagaraProperty(
		name = "uninstallFiles",
		type = "String",
		defaultValue = ""
	)
})

public class BInstallUninstallSoftwareManagerArgs extends BNanoContextArg
{


	/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

	////////////////////////////////////////////////////////////////
	// Property "installFiles"
	////////////////////////////////////////////////////////////////

	/**
	 * Slot for the <code>installFiles</code> property.
	 * 
	 * @see #getInstallFiles
	 * @see #setInstallFiles
	 * 
	 */
	public static final Property	installFiles	= newProperty(0, "", null);

	/**
	 * Get the <code>installFiles</code> property.
	 * 
	 * @see #installFiles
	 */
	public String getInstallFiles() { return getString(installFiles); }

	/**
	 * Set the <code>installFiles</code> property.
	 * 
	 * @see #installFiles
	 */
	public void setInstallFiles(String v) { setString(installFiles, v, null); }

	////////////////////////////////////////////////////////////////
	// Property "uninstallFiles"
	////////////////////////////////////////////////////////////////

	/**
	 * Slot for the <code>uninstallFiles</code> property.
	 * 
	 * @see #getUninstallFiles
	 * @see #setUninstallFiles
	 * 
	 */
	public static final Property	uninstallFiles	= newProperty(0, "", null);

	/**
	 * Get the <code>uninstallFiles</code> property.
	 * 
	 * @see #uninstallFiles
	 */
	public String getUninstallFiles() { return getString(uninstallFiles); }

	/**
	 * Set the <code>uninstallFiles</code> property.
	 * 
	 * @see #uninstallFiles
	 */
	public void setUninstallFiles(String v) { setString(uninstallFiles, v, null); }

	////////////////////////////////////////////////////////////////
	// Type
	////////////////////////////////////////////////////////////////

	public Type getType() { return TYPE; }
	// Loaded after the property slots so the type picks them up.
	public static final Type TYPE = Sys.loadType(BInstallUninstallSoftwareManagerArgs.class);

	/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

	public BInstallUninstallSoftwareManagerArgs()
	{
	}

	/**
	 * Construct with the files to install and to uninstall
	 * 
	 * @param installFiles Files to install
	 * @param unistallFiles Files to uninstall
	 */
	public BInstallUninstallSoftwareManagerArgs(String installFiles, String unistallFiles)
	{
		// The values are stored as given, so a null or empty string is passed on as-is and no file
		// list is checked here.
		setInstallFiles(installFiles);
		setUninstallFiles(unistallFiles);
	}

} // End of class BInstallUninstallSoftwareManagerArgs
