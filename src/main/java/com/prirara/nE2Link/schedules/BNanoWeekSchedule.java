package com.prirara.nE2Link.schedules;

import java.time.DayOfWeek;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.schedule.BDailySchedule;
import javax.baja.schedule.BWeekSchedule;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BNanoWeekSchedule
 *
 * Nanoenergy schedule, this class holds the rules for a 7 day schedule
 *
 */

@NiagaraType
public class BNanoWeekSchedule extends BWeekSchedule {

    // //////////////////////////////////////////////////////////////
    // Type
    // //////////////////////////////////////////////////////////////
    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BNanoWeekSchedule.class);


    /**
     * Get all days of the week in an order
     *
     * @param cx
     * @return {@link DayOfWeek} array with all days of the week, starting on Monday
     */
    public static DayOfWeek[] getDaysInOrder(Context cx) {
        // Monday first: java.time values run 1 (Monday) to 7 (Sunday), wrapping back to 1 after 7.
        DayOfWeek[] ret = new DayOfWeek[7];
        int i = DayOfWeek.MONDAY.getValue();
        for (int j = 0; j < 7; ++j) {
            ret[j] = DayOfWeek.of(i);
            // Since the count starts at Monday, the wrap happens after Sunday and the array ends
            // with Sunday.
            if (++i == 8)
                i = 1;
        }
        return ret;
    }

    /**
     * Get the schedule set for every day of the week, in order
     * @param cx
     * @return
     */
    public BDailySchedule[] schedulesInOrder(Context cx) {
        BDailySchedule[] ret = new BDailySchedule[7];
        // Starts at 1, which schedule() maps to Monday; the index wraps from 7 to 0, and 0 falls
        // through to Sunday too.
        int i = DayOfWeek.MONDAY.getValue();
        for (int j = 0; j < 7; ++j) {
            ret[j] = schedule(i);
            if (++i == 7)
                i = 0;
        }
        return ret;
    }

    /**
     * Getter for daily schedules
     *
     * @param weekday
     * @return {@link BDailySchedule} for a particular {@link DayOfWeek} in BWeekSchedule
     */
    public final BDailySchedule schedule(int weekday) {
        // Takes java.time numbering: 1 is Monday through 6 for Saturday; any other value, such as
        // 7 or 0, gives Sunday.
        switch (--weekday) {
            case 0:
                return getMonday();
            case 1:
                return getTuesday();
            case 2:
                return getWednesday();
            case 3:
                return getThursday();
            case 4:
                return getFriday();
            case 5:
                return getSaturday();
            default:
                return getSunday();
        }
    }
}
