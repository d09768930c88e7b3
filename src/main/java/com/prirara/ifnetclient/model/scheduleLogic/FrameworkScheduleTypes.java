/*
 * String names of the two framework schedule types: weekly and exceptional days.
 */
package com.prirara.ifnetclient.model.scheduleLogic;

public class FrameworkScheduleTypes {
    // The Framework schedule types
    public static final String Weekly = "Weekly";
    public static final String Exceptional = "ExceptionalDays";
}
