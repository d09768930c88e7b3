package com.prirara.ifnetclient.utils;

/**
 * Implements ref keyword in c# for c++ '&'
 */
public final class RefObject<T>
{
    /**
     * Holds the current value; a callee may replace it and the caller sees the new value.
     */
    public T refArgValue;

    /**
     * Stores the caller's initial value so the callee can read it before overwriting.
     */
    public RefObject(T refArg)
    {
        refArgValue = refArg;
    }
}
