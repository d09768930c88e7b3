package com.prirara.nE2Link.actions;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Arg object for the Backup/Restore action controller
 */
@NiagaraType
@NiagaraProperties(
{
	// Declares the two properties the slot-o-matic block below must match; changing a name, type
	// or default here without regenerating leaves the accessors out of step.
	@NiagaraProperty(
		name = "backupFile",
		type = "BString",
		defaultValue = "BString.DEFAULT"
	),
	@NiagaraProperty(
		name = "takeFromDevice",
		type = "BBoolean",
		defaultValue = "BBoolean.DEFAULT"
	)
})
public class BBackupRestoreArgs extends BNanoContextArg 
								 
{

	public BBackupRestoreArgs()
	{
	}

	/**
	 * Construct for action call
	 * @param takeFromDevice Determines whether backup is new device backup or 
	 *                       one user wants to select
	 */
	public BBackupRestoreArgs( boolean takeFromDevice )
	{
		// Passes an empty file name, so this form suits only the case where the device supplies
		// the backup and no station file is chosen.
		this( "", takeFromDevice );
	}


	/**
	 * Construct for action call
	 * @param backupFile Full filename of backup file if wish to upload
	 *					 a backup (not take backup)
	 * @param takeFromDevice Determines whether backup is new device backup or 
	 *                       one user wants to select from Niagara Station
	 */
	public BBackupRestoreArgs( String backupFile, boolean takeFromDevice )
	{
		// A null call context leaves callContext at BFacets.NULL, since the full constructor only
		// copies facets from a non-null context.
		this( backupFile, takeFromDevice, null /*callContext*/ );
	}

	// Only the facets of the context are stored, not the Context object, because an action
	// argument must be a serializable value.
	public BBackupRestoreArgs( String backupFile, boolean takeFromDevice,
    								Context callContext )
	{
		setBackupFile(backupFile);
		setTakeFromDevice(takeFromDevice);
		
		// Without this guard a caller with no context would throw here; skipping it keeps the
		// inherited default facets.
		if( callContext != null )
			setCallContext( callContext.getFacets() );
	}

////////////////////////////////////////////////////////////////
// BObject
////////////////////////////////////////////////////////////////
	/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

	////////////////////////////////////////////////////////////////
	// Property "backupFile"
	////////////////////////////////////////////////////////////////

	/**
	 * Slot for the <code>backupFile</code> property.
	 * @see #getBackupFile
	 * @see #setBackupFile
	 */
	public static final Property backupFile = newProperty(0, BString.DEFAULT, null);

	/**
	 * Get the <code>backupFile</code> property.
	 * @see #backupFile
	 */
	public String getBackupFile() { return getString(backupFile); }

	/**
	 * Set the <code>backupFile</code> property.
	 * @see #backupFile
	 */
	public void setBackupFile(String v) { setString(backupFile, v, null); }

	////////////////////////////////////////////////////////////////
	// Property "takeFromDevice"
	////////////////////////////////////////////////////////////////

	/**
	 * Slot for the <code>takeFromDevice</code> property.
	 * @see #getTakeFromDevice
	 * @see #setTakeFromDevice
	 */
	public static final Property takeFromDevice = newProperty(0, BBoolean.DEFAULT.getBoolean(), null);

	/**
	 * Get the <code>takeFromDevice</code> property.
	 * @see #takeFromDevice
	 */
	public boolean getTakeFromDevice() { return getBoolean(takeFromDevice); }

	/**
	 * Set the <code>takeFromDevice</code> property.
	 * @see #takeFromDevice
	 */
	public void setTakeFromDevice(boolean v) { setBoolean(takeFromDevice, v, null); }

	//////////////////////////////////////////////////////////////////
	// Type
	//////////////////////////////////////////////////////////////////
	
	public Type getType() { return TYPE; }
	// Must stay after the property slots so the type is loaded once the slot definitions above
	// exist.
	public static final Type TYPE = Sys.loadType(BBackupRestoreArgs.class);

	/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
}
