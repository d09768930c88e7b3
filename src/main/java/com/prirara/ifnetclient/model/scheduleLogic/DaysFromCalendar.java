/*
 * A schedule whose relevant days come from a calendar, looked up by persistent id through
 * Dependencies. The next relevant day is none when the calendar is disabled or overridden to
 * inactive. It is the given time itself when that time falls today and the calendar is active now.
 * Otherwise it is the earliest day offered by the calendar's own day schedules. The raw data
 * stores and returns just the persistent id.
 */
package com.prirara.ifnetclient.model.scheduleLogic;

import com.prirara.ifnetclient.utils.OutObject;
import com.prirara.nE2Link.datatypes.BUInt64;

import java.time.LocalDateTime;

public class DaysFromCalendar extends IrregularDays {
    private BUInt64 calendarPersistentId;

    public final BUInt64 getCalendarPersistentId() {
        return calendarPersistentId;
    }

    private void setCalendarPersistentId(BUInt64 value) {
        calendarPersistentId = value;
    }

    public DaysFromCalendar() {
    }

    public DaysFromCalendar(BUInt64 persistentId) {
        this.setCalendarPersistentId(persistentId);
    }

    private LocalDateTime NearestActiveDay(LocalDateTime since) {
        if (CalendarDisabled()) {
            return LocalDateTime.MAX;
        }
        if (CalendarOverriddenToInactive()) {
            return LocalDateTime.MAX;
        }
        // For a time on today's local date, the calendar's live state decides. If it is active
        // now, the time is returned at once; if not, the search start moves forward by
        // ScheduleValue.dayLength so that today is not offered again.
        if (since.toLocalDate().equals(Dependencies.LocalNow().toLocalDate())) {
            if (Dependencies.IsCalendarActive(this.getCalendarPersistentId()))
                return since;
            else
                since = since.plus(ScheduleValue.dayLength);
        }
        LocalDateTime nearestDay = LocalDateTime.MAX;
        for (ISchedule possibility : Dependencies.DaysForCalendar(this.getCalendarPersistentId())) {
            OutObject<LocalDateTime> nextOccurance = new OutObject<LocalDateTime>();
            // Keeps the earliest occurrence found, starting from LocalDateTime.MAX as none, and
            // stops at the first occurrence that falls on the same date as since.
            if (false != possibility.NearestRelevantDay(since, nextOccurance)
                    && false == nextOccurance.outArgValue.isEqual(nearestDay) && false == nextOccurance.outArgValue.isAfter(nearestDay)) {
                if (since.toLocalDate().equals(nextOccurance.outArgValue.toLocalDate())) {
                    return nextOccurance.outArgValue;
                }
                nearestDay = nextOccurance.outArgValue;
            }
        }
        return nearestDay;
    }

    private boolean CalendarDisabled() {
        return false == Dependencies.IsCalendarEnabled(this.getCalendarPersistentId());
    }

    private boolean CalendarOverriddenToInactive() {
        return Dependencies.IsCalendarOverridden(this.getCalendarPersistentId())
                && false == Dependencies.IsCalendarActive(this.getCalendarPersistentId());
    }

    @Override
    public boolean NearestRelevantDay(LocalDateTime since, OutObject<LocalDateTime> nearestOccurence) {
        nearestOccurence.outArgValue = NearestActiveDay(since);
        // MAX stands for no active day, so it maps to false.
        return nearestOccurence.outArgValue.compareTo(LocalDateTime.MAX) < 0;
    }

    @Override
    protected void SetRawData(Object rawData) {
        this.setCalendarPersistentId((BUInt64) rawData);
    }

    @Override
    protected Object RawData() {
        return this.getCalendarPersistentId();
    }

    @Override
    protected boolean ValidateRawData(Object rawData) {
        // Accepts any value whose string form BUInt64.make parses. A null value or a parse failure
        // lands in the catch and gives false.
        try {
            BUInt64.make(rawData.toString());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @FunctionalInterface
    public static interface CalendarData {
        public ISchedule[] invoke();
    }
}
