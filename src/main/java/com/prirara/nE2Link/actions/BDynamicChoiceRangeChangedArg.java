package com.prirara.nE2Link.actions;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.datatypes.choice.BDynamicChoiceRange;

import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Argument object describing a change of a dynamic choice range. It holds the ord of the source component, the old
 * value of the choice range and the pending (new) value.
 */
@NiagaraType
@NiagaraProperties(
{
	// The source is held as an ord rather than a reference so the argument can be serialized and
	// resolved again in the station.
	@NiagaraProperty(
		name = "sourceComponentOrd",
		type = "BOrd",
		defaultValue = "BOrd.NULL"
	),
	@NiagaraProperty(
		name = "oldValue",
		type = "BDynamicChoiceRange",
		defaultValue = "BDynamicChoiceRange.DEFAULT"
	),
	@NiagaraProperty(
		name = "pendingValue",
		type = "BDynamicChoiceRange",
		defaultValue = "BDynamicChoiceRange.DEFAULT"
	)
})
public class BDynamicChoiceRangeChangedArg extends BComponent
{

	/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

	////////////////////////////////////////////////////////////////
	// Property "sourceComponentOrd"
	////////////////////////////////////////////////////////////////

	/**
	 * Slot for the <code>sourceComponentOrd</code> property.
	 * 
	 * @see #getSourceComponentOrd
	 * @see #setSourceComponentOrd
	 * 
	 */
	public static final Property	sourceComponentOrd	= newProperty(0, BOrd.NULL, null);

	/**
	 * Get the <code>sourceComponentOrd</code> property.
	 * 
	 * @see #sourceComponentOrd
	 */
	public BOrd getSourceComponentOrd() { return (BOrd) get(sourceComponentOrd); }

	/**
	 * Set the <code>sourceComponentOrd</code> property.
	 * 
	 * @see #sourceComponentOrd
	 */
	public void setSourceComponentOrd(BOrd v) { set(sourceComponentOrd, v, null); }

	////////////////////////////////////////////////////////////////
	// Property "oldValue"
	////////////////////////////////////////////////////////////////

	/**
	 * Slot for the <code>oldValue</code> property.
	 * 
	 * @see #getOldValue
	 * @see #setOldValue
	 * 
	 */
	public static final Property	oldValue	= newProperty(0, BDynamicChoiceRange.DEFAULT, null);

	/**
	 * Get the <code>oldValue</code> property.
	 * 
	 * @see #oldValue
	 */
	public BDynamicChoiceRange getOldValue() { return (BDynamicChoiceRange) get(oldValue); }

	/**
	 * Set the <code>oldValue</code> property.
	 * 
	 * @see #oldValue
	 */
	public void setOldValue(BDynamicChoiceRange v) { set(oldValue, v, null); }

	////////////////////////////////////////////////////////////////
	// Property "pendingValue"
	////////////////////////////////////////////////////////////////

	/**
	 * Slot for the <code>pendingValue</code> property.
	 * 
	 * @see #getPendingValue
	 * @see #setPendingValue
	 * 
	 */
	public static final Property	pendingValue	= newProperty(0, BDynamicChoiceRange.DEFAULT, null);

	/**
	 * Get the <code>pendingValue</code> property.
	 * 
	 * @see #pendingValue
	 */
	public BDynamicChoiceRange getPendingValue() { return (BDynamicChoiceRange) get(pendingValue); }

	/**
	 * Set the <code>pendingValue</code> property.
	 * 
	 * @see #pendingValue
	 */
	public void setPendingValue(BDynamicChoiceRange v) { set(pendingValue, v, null); }

	////////////////////////////////////////////////////////////////
	// Type
	////////////////////////////////////////////////////////////////

	public Type getType()
	{
		return TYPE;
	}

	public static final Type	TYPE	= Sys.loadType(BDynamicChoiceRangeChangedArg.class);

	/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

	public BDynamicChoiceRangeChangedArg()
	{
	}

	// Any null argument leaves that property at its default: BOrd.NULL for the source,
	// BDynamicChoiceRange.DEFAULT for both values.
	public BDynamicChoiceRangeChangedArg(BNanoBaseComponent ne2Component, BDynamicChoiceRange oldValue, BDynamicChoiceRange pendingValue)
	{
		if(ne2Component != null)
		{
			// Uses the handle ord so the component is found again by handle, even if it is renamed
			// or moved in the meantime.
			setSourceComponentOrd(ne2Component.getHandleOrd());
		}
		if(oldValue != null)
		{
			setOldValue(oldValue);
		}
		if(pendingValue != null)
		{
			setPendingValue(pendingValue);
		}
	}

	// Cache of the resolved source; it is never cleared, so a later change to sourceComponentOrd
	// is not reflected once this is filled.
	private BNanoBaseComponent	_sourceComponent	= null;

	public BNanoBaseComponent getSourceComponent()
	{
		// A null ord means no source was given, so null is returned without any station lookup.
		if(getSourceComponentOrd().equals(BOrd.NULL))
		{
			return null;
		}
		else
		{
			if(_sourceComponent != null)
			{
				return _sourceComponent;
			}
			else
			{
				// Resolves against the running station, so this call needs a station and fails if
				// the ord no longer resolves or names something that is not a BNanoBaseComponent.
				_sourceComponent = (BNanoBaseComponent) getSourceComponentOrd().get(Sys.getStation());
				return _sourceComponent;
			}
		}
	}
}
