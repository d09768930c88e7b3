package com.prirara.ifnetclient.model;

public enum SupportedValues
{
	/**
	 * Ordinals are used as wire values through getValue and forValue, so the order must not
	 * change.
	 */
	None, // Nothing got shared
	Number, // All shared values represent floating point numbers
	Text, // All shared values represent the text
	Boolean, // All shared values represent the Boolean values
	Date;

	public static final int SIZE = Integer.SIZE;

	public int getValue()
	{
		return this.ordinal();
	}

	public static SupportedValues forValue(int value)
	{
		// Throws ArrayIndexOutOfBoundsException for values outside 0..4.
		return values()[value];
	}

}
