package com.prirara.nE2Link.actions;

import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Ersatz BComponent that has callContext.
 * 
 */
@NiagaraType
@NiagaraProperty(
	name = "callContext",
	type = "BFacets",
	defaultValue = "BFacets.NULL",
    flags = 5
)
public class BNanoContextArg
	extends BComponent
{
	/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

	////////////////////////////////////////////////////////////////
	// Property "callContext"
	////////////////////////////////////////////////////////////////

	/**
	 * Slot for the <code>callContext</code> property.
	 * 
	 * @see #getCallContext
	 * @see #setCallContext
	 * 
	 */
	public static final Property	callContext	= newProperty(5, BFacets.NULL, null);

	/**
	 * Get the <code>callContext</code> property.
	 * 
	 * @see #callContext
	 */
	public BFacets getCallContext() { return (BFacets) get(callContext); }

	/**
	 * Set the <code>callContext</code> property.
	 * 
	 * @see #callContext
	 */
	public void setCallContext(BFacets v) { set(callContext, v, null); }

	////////////////////////////////////////////////////////////////
	// Type
	////////////////////////////////////////////////////////////////

	public Type getType() { return TYPE; }
	/**
	 * Subclasses inherit callContext and copy caller facets into it, since a Context object cannot
	 * be stored as a property value.
	 */
	public static final Type TYPE = Sys.loadType(BNanoContextArg.class);

	/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

}
