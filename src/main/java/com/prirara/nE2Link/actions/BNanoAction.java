package com.prirara.nE2Link.actions;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.tridium.util.ContextThread;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BAction;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * This action can be used to easily invoke methods on nano entity components. It simply sends the invocation item to the
 * component's device extension for processing. Defaults to no parameter, but gives access to the getParameterType method for the handler.
 * 
 */
@NiagaraType
public class BNanoAction
	extends BAction
{
	/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BNanoAction.class);

	/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
	
	@Override
	public Type getParameterType()
	{
		// No parameter type, so the action is invoked with no argument; subclasses override this
		// to take one.
		return null;
	}

	/**
	 * Kept consistent with getParameterType: with no parameter there is no default either.
	 */
	@Override
	public BValue getParameterDefault()
	{
		return null;
	}

	
	/**
	 * Forwards the call to the device extension instead of doing the work itself, and always
	 * returns null.
	 */
	@Override
	public BValue invoke(BComponent target, BValue parameter)
		throws Exception
	{

		// Targets that are not nano components, or that are library components, are skipped
		// silently and nothing is sent.
		if(target.getType().is(BNanoBaseComponent.TYPE)
			&& (((BNanoBaseComponent)target.as(BNanoBaseComponent.class)).getIsLibraryComponent() == false))
		{
			//create the arg.
			BNanoBaseComponent nanoTarget = (BNanoBaseComponent)target;
			// The action's own slot in the target tells the handler which action was fired.
			Property actionProperty = this.getPropertyInParent();
			// The caller's context is only available when running on a ContextThread; otherwise
			// null is passed on.
			Context callContext = Thread.currentThread() instanceof ContextThread ? ((ContextThread) Thread.currentThread()).getContext() : null;
			
			BNanoInvocationArg arg = new BNanoInvocationArg(nanoTarget,actionProperty,parameter,callContext);
			 
			
			nanoTarget.getNe2DeviceExt().handleNanoInvocation(arg);
		}
		return null;
	}
	
	/**
	 * The action gives no result, matching the null returned by invoke.
	 */
	@Override
	public Type getReturnType()
	{
	    return null;
	}

}
