/*
 * Compares doubles with Double.compareTo, so NaN equals NaN and 0.0 differs from -0.0, unlike ==.
 */
package com.prirara.ifnetclient.model.scheduleLogic;

public final class DoubleComparer {
    public static boolean IsEqualTo(double some, double other) {
        return new Double(some).compareTo(other) == 0;
    }
    public static boolean IsDifferentThan(double some, double other) {
        return new Double(some).compareTo(other) != 0;
    }

} //DoubleComparer
