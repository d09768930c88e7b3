/*
 * Three visibility levels coded by ordinal; forValue throws for any code outside 0–2.
 */
package com.prirara.ifnetclient.model;

public enum VisibilityLevel
{
	None,
	Medium,
	High;

	public static final int SIZE = Integer.SIZE;

	public int getValue()
	{
		return this.ordinal();
	}

	public static VisibilityLevel forValue(int value)
	{
		return values()[value];
	}

}
