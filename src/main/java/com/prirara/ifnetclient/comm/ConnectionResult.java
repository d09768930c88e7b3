/*
 * Outcome of a connection attempt. Numeric values are ordinals, so forValue(1) gives FAILED, and
 * an out-of-range value throws ArrayIndexOutOfBoundsException.
 */
package com.prirara.ifnetclient.comm;

public enum ConnectionResult 
{
	CONNECTED,
	FAILED, /** Connection failed. */
	NOT_AUTHENTICATED; /** Device rejected authentication from client. */

    public static final int SIZE = Integer.SIZE;

    public static ConnectionResult forValue(int value)
    {
        return ConnectionResult.values()[value];
    }

    public int getValue()
    {
        return this.ordinal();
    }
}
