/*
 * Number display styles coded by their ordinals; forValue throws for any code outside 0–4.
 */
package com.prirara.ifnetclient.model;

public enum Notation {
	Integral, Floating1, Floating_2, Floating_3, Scientific;
	
	public static final int SIZE = Integer.SIZE;
	
	public int getValue() {
		return this.ordinal();
	}
	
	public static Notation forValue(int value) {
		return values()[value];
	}
}
