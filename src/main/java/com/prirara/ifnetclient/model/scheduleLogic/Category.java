package com.prirara.ifnetclient.model.scheduleLogic;

/** 
 Calendar categories mask. 
*/
public enum Category {
    /** 
     Days patterns (first, last or other)of weeks and months or named patterns e.g Every work day 
    */
    DatePattern,
    /** 
     Ranges of days. 
    */
    DateRange,
    WeekAndDay,
    /** 
     Days included in manually made set. 
    */
    Custom;

    public static final int SIZE = 32;

    /**
     * The value is the ordinal, DatePattern 0 up to Custom 3, so reordering the constants changes
     * stored values.
     */
    public int getValue() {

        return this.ordinal();
    }

    /**
     * Values outside 0..3 throw ArrayIndexOutOfBoundsException.
     */
    public static Category forValue(int value) {
        return values()[value];
    }
}
