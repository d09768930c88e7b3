/*
 * Static helpers and lookup tables for showing nano schedules: week-of-month arithmetic, and
 * arrays of display names for weekdays, weeks of month, months and days of month. The names come
 * from Baja display tags and the schedule module's lexicon. The arrays are built once during class
 * initialization, in declaration order.
 */
package com.prirara.ifnetclient.model.scheduleLogic;

import com.tridium.schedule.ScheduleUtil;

import javax.baja.naming.SlotPath;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BMonth;
import javax.baja.sys.BWeekday;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.util.Lexicon;

/**
 * Utilities for nano schedules.
 */
public abstract class NanoScheduleUtil {

    /**
     * @return week number for given day in month, counting 7-day blocks from the first day
     */
    public static int dayToWeek(int day) {
        // Rounds day up to the next multiple of 7, then divides, so days 1-7 give 1, day 8 gives 2
        // (8 -> 14 -> 2) and day 0 gives 0.
        while (day % 7 != 0) {
            day++;
        }
        return day / 7;
    }

    /**
     * @return true if given day belongs to last week
     */
    public static boolean lastWeek(int year, int month, int day) {
        // Days in the month minus 7 is the cutoff: a 30-day month gives 23, so days 24-30 count as
        // the last week.
        return day > BAbsTime.getDaysInMonth(year, BMonth.make(month)) - 7;
    }

    protected static String monthYear(int month, int year) {
        // Indexes 12 and 13 select the odd-months and even-months lexicon entries rather than a
        // real month.
        return new String(months[month] + " " + year);
    }

    /**
     * Must stay declared before months and the static block, since both call lex() during class
     * initialization, which runs in textual order.
     */
    static Lexicon lex = Lexicon.make(Sys.getModuleForClass(ScheduleUtil.class).getModuleName());

    /**
     * Returns the escaped lexicon text for given entry
     *
     * @see SlotPath#escape(String)
     */
    public static String lex(String entry) {
        return SlotPath.escape(lex.getText(entry));
    }

    public static String[] weekdays = {BWeekday.monday.getDisplayTag((Context) null),
            BWeekday.tuesday.getDisplayTag((Context) null),
            BWeekday.wednesday.getDisplayTag((Context) null),
            BWeekday.thursday.getDisplayTag((Context) null),
            BWeekday.friday.getDisplayTag((Context) null),
            BWeekday.saturday.getDisplayTag((Context) null),
            BWeekday.sunday.getDisplayTag((Context) null)};

    public static String[] weeksOfMonth = {
            SlotPath.escape("Any Week"),
            SlotPath.escape("Days 1-7"),
            SlotPath.escape("Days 8-14"),
            SlotPath.escape("Days 15-21"),
            SlotPath.escape("Days 22-28"),
            SlotPath.escape("Days after 28th"),
            SlotPath.escape("1-7 days till end"),
            SlotPath.escape("8-14 days till end"),
            SlotPath.escape("15-21 days till end"),
            SlotPath.escape("22-28 days till end")
    };

    public static String[] months = {BMonth.january.getDisplayTag((Context) null),
            BMonth.february.getDisplayTag((Context) null),
            BMonth.march.getDisplayTag((Context) null),
            BMonth.april.getDisplayTag((Context) null),
            BMonth.may.getDisplayTag((Context) null),
            BMonth.june.getDisplayTag((Context) null),
            BMonth.july.getDisplayTag((Context) null),
            BMonth.august.getDisplayTag((Context) null),
            BMonth.september.getDisplayTag((Context) null),
            BMonth.october.getDisplayTag((Context) null),
            BMonth.november.getDisplayTag((Context) null),
            BMonth.december.getDisplayTag((Context) null), lex("month.jan_mar_may_jul_sep_nov"), lex("month.feb_apr_jun_aug_oct_dec")};

    /**
     * Index 0 holds the any-day text and indexes 1-31 hold ordinal day names.
     */
    public static String[] daysOfMonth = new String[32];

    static {
        int i;
        daysOfMonth[0] = lex("dayofmonth.anyDay");

        daysOfMonth[1] = "1st";
        daysOfMonth[2] = "2nd";
        daysOfMonth[3] = "3rd";

        // Fills 4th through 20th; the st, nd and rd suffixes for days 1-3 and 21-23 are set by
        // hand.
        for (i = 4; i < 21; i++) {
            daysOfMonth[i] = Integer.toString(i) + "th";
        }

        daysOfMonth[21] = "21st";
        daysOfMonth[22] = "22nd";
        daysOfMonth[23] = "23rd";

        for (i = 24; i < 31; i++) {
            daysOfMonth[i] = Integer.toString(i) + "th";
        }

        daysOfMonth[31] = "31st";
    }

}
