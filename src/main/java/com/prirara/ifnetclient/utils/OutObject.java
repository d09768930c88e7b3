/*
 * Mutable holder whose public field lets a method pass a value back to its caller.
 */
package com.prirara.ifnetclient.utils;

public final  class OutObject<T>
{
    /**
     * Starts null until assigned.
     */
    public T outArgValue;
}
