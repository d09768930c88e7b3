/*
 * Numbers days 1 to 31 plus the special choices Last, Odd, Even and Any, and maps a numeric code
 * back to its constant. For example, forValue(32) gives Last and forValue(0) gives null.
 */
package com.prirara.ifnetclient.model.scheduleLogic;

import java.util.HashMap;

/** 
 Days of month, plus last, odd, even and any day
 */
public enum DayOfMonth {
    Day1(1),
    Day2(2),
    Day3(3),
    Day4(4),
    Day5(5),
    Day6(6),
    Day7(7),
    Day8(8),
    Day9(9),
    Day10(10),
    Day11(11),
    Day12(12),
    Day13(13),
    Day14(14),
    Day15(15),
    Day16(16),
    Day17(17),
    Day18(18),
    Day19(19),
    Day20(20),
    Day21(21),
    Day22(22),
    Day23(23),
    Day24(24),
    Day25(25),
    Day26(26),
    Day27(27),
    Day28(28),
    Day29(29),
    Day30(30),
    Day31(31),
    Last(32),
    Odd(33),
    Even(34),
    Any(255);

    public static final int SIZE = 32;
    private int intValue;
    
    /**
     * Has no initializer and is built lazily because the constructor fills it while the constants
     * are being created, which happens before ordinary static initializers run.
     */
    private static HashMap<Integer, DayOfMonth> mappings;
    private static HashMap<Integer, DayOfMonth> getMappings() {
        if (mappings == null) {
            synchronized (DayOfMonth.class) {
                if (mappings == null) {
                    mappings = new HashMap<Integer, DayOfMonth>();
                }
            }
        }
        return mappings;
    }

    private DayOfMonth(int value) {
        intValue = value;
        getMappings().put(value, this);
    }

    public int getValue() {
        return intValue;
    }

    public static DayOfMonth forValue(int value) {
        return getMappings().get(value);
    }
}
