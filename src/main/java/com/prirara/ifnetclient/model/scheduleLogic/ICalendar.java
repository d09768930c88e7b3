/*
 * A calendar as Dependencies sees it: its day schedules and its enabled, active-now and overridden
 * state.
 */
package com.prirara.ifnetclient.model.scheduleLogic;

public interface ICalendar {
    ISchedule[] getDays();
    boolean isEnabled();
    boolean isActiveNow();
    boolean isOverridden();
}
