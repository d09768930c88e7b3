package com.prirara.ifnetclient.Internal;

/** 
 Helper class for modeling call by reference.
*/
public final class RefObject<T>
{
	/** 
	 The wrapped argument.
	*/
	public T argValue;
	
	/** 
	 Constructor specifying an initial value.
	 
	 @param refArg => The argument to wrap.
	*/
	public RefObject(T refArg)
	{
		// Callers read argValue after the call to see any value written through the reference.
		argValue = refArg;
	}
}
