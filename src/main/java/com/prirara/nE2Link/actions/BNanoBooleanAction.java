package com.prirara.nE2Link.actions;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * This action can be used to easily invoke boolean methods on nano entity components. It simply sends the invocation item to the
 * component's device extension for processing. Takes a BBoolean parameter that defaults to false.
 * 
 */
@NiagaraType
public class BNanoBooleanAction
	extends BNanoAction
{
	/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

	public Type getType() { return TYPE; }
	/**
	 * Inherits invoke, so a BBoolean value reaches the device extension through the invocation
	 * argument.
	 */
	public static final Type TYPE = Sys.loadType(BNanoBooleanAction.class);

	/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
	
	@Override
	public Type getParameterType()
	{
		// Declaring BBoolean makes the framework ask for and pass a boolean value on invocation.
		return BBoolean.TYPE;
	}

	@Override
	public BValue getParameterDefault()
	{
		// Must be an instance of the parameter type; false is offered when no value is given.
		return BBoolean.FALSE;
	}
	
	/**
	 * No result, same as the base action.
	 */
	@Override
	public Type getReturnType()
	{
	    return null;
	}
}
