/*
 * Enum of week-of-month groups, each carrying an int code; each constant registers itself in a
 * static map while being constructed, and forValue returns the constant for a code, or null when
 * no constant has it.
 */
package com.prirara.ifnetclient.model.scheduleLogic;

import java.util.HashMap;

/**
* Days of a month grouped into weeks. */
public enum WeekOfMonth {


	  /** days 1 to 7 */
    Days1to7		(1),
    Days8to14		(2),
    Days15to21		(3),
  Days22to28		(4),
    Days29to31		(5),
   
    Days1to7tillEnd		(6),
    Days8to14tillEnd		(7),
    Days15to21tillEnd		(8),
    Days22to28tillEnd		(9),
    
    Any						(255);


	public static final int SIZE = 32;

    
    /**
     * This field has no initializer on purpose: static initializers run after the enum constants,
     * so one here would replace the map the constructors had already filled.
     */
    private static HashMap<Integer, WeekOfMonth> mappings;
    private static HashMap<Integer, WeekOfMonth> getMappings() {
      if (mappings == null) {
              synchronized (WeekOfMonth.class) {
                      if (mappings == null) {
                              mappings = new HashMap<Integer, WeekOfMonth>();
                      }
              }
      }
      return mappings;
    }
    
    
    private int intValue;

    private WeekOfMonth(int value) {
            intValue = value;
            getMappings().put(value, this);
    }

    public int getValue() {
            return intValue;
    }
    
/**
 * Looks up the constant by its numeric value
 */
    public static WeekOfMonth forValue(int value) {
      // For example forValue(255) gives Any and forValue(0) gives null.
      return getMappings().get(value);
    }

}
