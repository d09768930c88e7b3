package com.prirara.nE2Link.actions;

import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Arg object describing the rename of a component: its global index, old name and new name.
 */
@NiagaraType
@NiagaraProperties(
{
	@NiagaraProperty(
		name = "renamedComponentGlobalIndex",
		type = "int",
		defaultValue = "-1"
	),
	@NiagaraProperty(
		name = "oldName",
		type = "String",
		defaultValue = ""
	),
	@NiagaraProperty(
		name = "newName",
		type = "String",
		defaultValue = ""
	)
})
public class BNanoComponentRenameArg extends BStruct 
								   
{

	/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

	////////////////////////////////////////////////////////////////
	// Property "renamedComponentGlobalIndex"
	////////////////////////////////////////////////////////////////

	/**
	 * Slot for the <code>renamedComponentGlobalIndex</code> property.
	 * @see #getRenamedComponentGlobalIndex
	 * @see #setRenamedComponentGlobalIndex
	 */
	public static final Property renamedComponentGlobalIndex = newProperty(0, -1, null);

	/**
	 * Get the <code>renamedComponentGlobalIndex</code> property.
	 * @see #renamedComponentGlobalIndex
	 */
	public int getRenamedComponentGlobalIndex() { return getInt(renamedComponentGlobalIndex); }

	/**
	 * Set the <code>renamedComponentGlobalIndex</code> property.
	 * @see #renamedComponentGlobalIndex
	 */
	public void setRenamedComponentGlobalIndex(int v) { setInt(renamedComponentGlobalIndex, v, null); }

	////////////////////////////////////////////////////////////////
	// Property "oldName"
	////////////////////////////////////////////////////////////////

	/**
	 * Slot for the <code>oldName</code> property.
	 * @see #getOldName
	 * @see #setOldName
	 */
	public static final Property oldName = newProperty(0, "", null);

	/**
	 * Get the <code>oldName</code> property.
	 * @see #oldName
	 */
	public String getOldName() { return getString(oldName); }

	/**
	 * Set the <code>oldName</code> property.
	 * @see #oldName
	 */
	public void setOldName(String v) { setString(oldName, v, null); }

	////////////////////////////////////////////////////////////////
	// Property "newName"
	////////////////////////////////////////////////////////////////

	/**
	 * Slot for the <code>newName</code> property.
	 * @see #getNewName
	 * @see #setNewName
	 */
	public static final Property newName = newProperty(0, "", null);

	/**
	 * Get the <code>newName</code> property.
	 * @see #newName
	 */
	public String getNewName() { return getString(newName); }

	/**
	 * Set the <code>newName</code> property.
	 * @see #newName
	 */
	public void setNewName(String v) { setString(newName, v, null); }

	//////////////////////////////////////////////////////////////////
	// Type
	//////////////////////////////////////////////////////////////////

	public Type getType() { return TYPE; }
	// Loaded after the three property slots so the type includes them.
	public static final Type TYPE = Sys.loadType(BNanoComponentRenameArg.class);

	/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

	public BNanoComponentRenameArg()
	{
	}
		
	// Only the new name is unescaped, so oldName stays in slot-path escaped form while newName is
	// plain, e.g. "a$20b" becomes "a b".
	public BNanoComponentRenameArg( int renamedComponentGlobalIndex, String oldName, String newName )
	{
		this.setRenamedComponentGlobalIndex(renamedComponentGlobalIndex );
		this.setOldName( oldName); 
		this.setNewName( SlotPath.unescape( newName) );
	}
		
}
