/*
 * Static hooks through which schedule logic reads local time and finds calendars by persistent id.
 * SetUp must install both hooks before any query, because LocalTime and CalendarLocalizator start
 * as null. Each query calls the finder again instead of keeping the calendar it found.
 */
package com.prirara.ifnetclient.model.scheduleLogic;

import com.prirara.nE2Link.datatypes.BUInt64;

import java.time.LocalDateTime;

public final class Dependencies {
    public static LocalTimeConverter LocalTime = null;

    /**
     * Passes the system clock's time through the installed converter.
     */
    public static LocalDateTime LocalNow(){
        return LocalTime.invoke(LocalDateTime.now());
    }

    public static FindCalendar CalendarLocalizator = null;
    public static void SetUp(LocalTimeConverter timeImplementation, FindCalendar howToFindCalendar) {
        LocalTime = timeImplementation;
        CalendarLocalizator = howToFindCalendar;
    }

    public static ISchedule[] DaysForCalendar(BUInt64 persistentId)
    {
        // Gives null when no calendar is found, an empty array when the calendar's days are null,
        // and the calendar's days otherwise.
        return CalendarLocalizator.invoke(persistentId) == null
                ? null
                : CalendarLocalizator.invoke(persistentId).getDays() != null
                    ? CalendarLocalizator.invoke(persistentId).getDays()
                            : new ISchedule[0];
    }

    public static boolean IsCalendarActive(BUInt64 persistentId) {
        // A null result fails the instanceof test, so an unknown id reads as inactive; the enabled
        // and overridden checks below behave the same way.
        boolean tempVar = CalendarLocalizator.invoke(persistentId) instanceof ICalendar;
        ICalendar found = tempVar ? CalendarLocalizator.invoke(persistentId) : null;
        return tempVar && found.isActiveNow();
    }

    public static boolean IsCalendarEnabled(BUInt64 persistentId) {
        boolean tempVar = CalendarLocalizator.invoke(persistentId) instanceof ICalendar;
        ICalendar found = tempVar ? CalendarLocalizator.invoke(persistentId) : null;
        return tempVar && found.isEnabled();
    }

    public static boolean IsCalendarOverridden(BUInt64 persistentId) {
        boolean tempVar = CalendarLocalizator.invoke(persistentId) instanceof ICalendar;
        ICalendar found = tempVar ? CalendarLocalizator.invoke(persistentId) : null;
        return tempVar && found.isOverridden();
    }

    @FunctionalInterface
    public static interface FindCalendar {
        public ICalendar invoke(BUInt64 persistentId);
    }

    @FunctionalInterface
    public static interface TimeSource {
        public LocalDateTime invoke();
    }
}
