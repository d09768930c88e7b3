package com.prirara.nE2Link.schedules;

import com.prirara.nE2Link.schedules.utils.ScheduleUtils;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.schedule.BWeekOfMonthSchedule;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BNanoWeekOfMonthSchedule
 *
 * This class defines a week of month schedule and supported special options to it, such as 1-7 days til end of month, etc.
 *
 */
@NiagaraType
public class BNanoWeekOfMonthSchedule extends BWeekOfMonthSchedule {

    // //////////////////////////////////////////////////////////////
    // Type
    // //////////////////////////////////////////////////////////////
    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BNanoWeekOfMonthSchedule.class);

    /**
     * Get the week of the month counted from the end of the month
     *
     * @param at - {@link BAbsTime} time to check
     * @return week number from the end, 1 to 5
     */
    public int weekFromEnd(BAbsTime at)
    {
        // Counts back from the month's last day: in a 31-day month, day 25 leaves 6 days, so week
        // 1 from the end.
        int lastDay = ScheduleUtils.getLastDay(at.getMonth().getMonthOfYear(), at.getYear());
        int diff = lastDay - at.getDay();
        if (diff < 7) return 1;
        if (diff < 14) return 2;
        if (diff < 21) return 3;
        if (diff < 28) return 4;
        // 28 or more days before the last day, only possible in 29 to 31 day months, is week 5.
        return 5;
    }

    /**
     * Check if the week condition is active
     * @param at
     * @return
     */
    public boolean isEffective(BAbsTime at)
    {
        // A day matches if either its forward week or its backward week matches.
        int wk = dayToWeek(at.getDay());
        int calWk = weekFromEnd(at);
        if (isEffective(wk)) return true;
        // Backward weeks 1 to 4 are stored as values 6 to 9; the +5 offset maps them.
        if (isEffective(calWk + 5)) return true;
        return false;
    }

    @Override
    public BAbsTime nextEvent(BAbsTime from) {
        // A child that matches every day or no day has no transition, so null is returned.
        if (isAlwaysEffective() || isNeverEffective()) {
            return null;
        }

        boolean effective = isEffective(from);

        // Searching from midnight makes the returned time the start of the first day whose state
        // differs.
        from = BAbsTime.make(from.getYear(), from.getMonth(), from.getDay(), 0, 0, 0, 0, from.getTimeZone());
        // Steps one day at a time until the match state flips, so it stops only when some day
        // changes state.
        while (isEffective(from) == effective) {
            from = from.nextDay();
        }

        return from;
    }

}
