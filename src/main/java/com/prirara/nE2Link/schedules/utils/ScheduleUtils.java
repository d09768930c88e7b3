package com.prirara.nE2Link.schedules.utils;

import com.prirara.nE2Link.schedules.BNanoDateSchedule;
import com.prirara.nE2Link.schedules.BNanoWeekAndDaySchedule;

import java.io.IOException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.Month;
import java.util.Objects;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BDate;
import javax.baja.sys.BMonth;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BTime;
import javax.baja.sys.BWeekday;
import javax.baja.sys.Context;
import javax.baja.timezone.BTimeZone;
import javax.baja.timezone.DstRule;
import javax.baja.timezone.TimeZoneDatabase;
import javax.baja.util.Lexicon;

public class ScheduleUtils {
    // Get next valid date
    public static LocalDate getStartDatePattern(BAbsTime now, BNanoDateSchedule conf) {
        int day = conf.getWeekday();
        int date = conf.getDay();
        // The configured month is 0-based; adding 1 gives 1-12 and leaves 0 as any month and 13 or
        // 14 as odd or even months.
        int month = conf.getMonth() + 1;
        int year = conf.getYear();

        int currDay = now.getDay();
        int currMonth = now.getMonth().getOrdinal() + 1;
        int currYear = now.getYear();

        // A start year in the future jumps the search to January 1 of that year.
        if (currYear < year) {
            currYear = year;
            currMonth = 1;
            currDay = 1;
        }

        // A fixed day beyond the longest length of a fixed month never occurs.
        if (month >= 1 && month <= 12 && date < 32 && date > Month.of(month).maxLength()) return null;

        while (true) {

            // With a fixed year the search ends, returning null, once it moves past that year;
            // year -1 means any year.
            if (year != -1 && currYear != year) break;

            if (properMonth(currMonth, month)) {

                int lastDay = getLastDay(currMonth, currYear);

                // A day of -1 means the day rule has no further match in this month.
                while (currDay <= lastDay && currDay != -1) {
                    if (properDay(currDay, date, lastDay) && properWeekday(currDay, currMonth, currYear, day)) {
                        LocalDate startDate = LocalDate.of(currYear, currMonth, currDay);
                        return startDate;
                    }
                    // Steps to the next day that can satisfy the day rule, so a fixed day is
                    // checked at most once per month.
                    currDay = getNextProperDayInMonth(currDay, date, getLastDay(currMonth, currYear));
                }
            }

            switch (month) {
                case 0: // any month
                    if (++currMonth > 12) {
                        currMonth = 1;
                        ++currYear;
                    }
                    break;
                case 13: // odd months
                    if (currMonth % 2 == 1) {
                        currMonth += 2;
                    } else {
                        ++currMonth;
                    }
                    if (currMonth > 12) {
                        currMonth = 1;
                        ++currYear;
                    }
                    break;
                case 14: // even months
                    if (currMonth % 2 == 0) {
                        currMonth += 2;
                    } else {
                        ++currMonth;
                    }
                    if (currMonth > 12) {
                        currMonth = 1;
                        ++currYear;
                    }
                    break;
                default:
                    // A fixed month later in this year is reached directly; otherwise the search
                    // moves to that month of the next year.
                    if (month > currMonth) {
                        currMonth = month;
                    } else {
                        ++currYear;
                        currMonth = month;
                    }
                    break;
            }
            // Starting from 0 gives the first matching day of the new month, for example 1 for odd
            // days or 2 for even days.
            currDay = getNextProperDayInMonth(0, date, getLastDay(currMonth, currYear));
        }
        return null;
    }

    private static boolean properWeekday(int currDay, int currMonth, int currYear, int day) {
        // -1 matches any weekday
        if (day == -1) return true;

        LocalDate date = LocalDate.of(currYear, currMonth, currDay);
        DayOfWeek dow = date.getDayOfWeek();
        // DayOfWeek counts Monday as 1 through Sunday as 7, so modulo 7 gives Sunday 0 through
        // Saturday 6.
        if (dow.getValue() % 7 == day) {
            return true;
        }

        return false;
    }

    private static boolean properDay(int currDay, int day, int lastDayCurrMonth) {
        switch (day) {
            case -1: // any day
                return true;
            case 32: // last day of the month
                return currDay == lastDayCurrMonth;
            case 33: // odd days
                return currDay % 2 == 1;
            case 34: // even days
                return currDay % 2 == 0;
            default:
                return currDay == day;
        }
    }

    private static int getNextProperDayInMonth(int currDate, int stopDate, int lastDayOfMonth) {
        switch (stopDate) {
            case -1: // any day
                if (currDate < lastDayOfMonth) {
                    return ++currDate;
                }
                return -1;
            case 32: // last day of the month
                if (currDate < lastDayOfMonth) {
                    return lastDayOfMonth;
                }
                return -1;
            case 33: // odd days
                // From an odd day the next odd day is two ahead; from an even day it is the next
                // one.
                if (currDate % 2 == 1) {
                    currDate += 2;
                } else {
                    ++currDate;
                }
                if (currDate <= lastDayOfMonth) return currDate;
                return -1;
            case 34: // even days
                if (currDate % 2 == 0) {
                    currDate += 2;
                } else {
                    ++currDate;
                }

                if (currDate <= lastDayOfMonth) return currDate;
                return -1;
            default:
                // A fixed day is returned only when it is still ahead; once reached or passed, the
                // month has no further match.
                if (currDate != stopDate) {
                    if (currDate < stopDate) {
                        return stopDate;
                    } else {
                        return -1;
                    }
                }
                return -1;
        }
    }

    private static boolean properMonth(int currMonth, int month) {
        switch (month) {
            case 0: // any month
                return true;
            case 13: // odd months
                return currMonth % 2 == 1;
            case 14: // even months
                return currMonth % 2 == 0;
            default:
                return currMonth == month;
        }
    }

    /**
     * Finds the first date on or after the given time that matches the week-and-day schedule.
     */
    public static LocalDate getStartDateWeekAndDay(BAbsTime absTime, BNanoWeekAndDaySchedule ws) {
        int currYear = absTime.getYear();
        int currMonth = absTime.getMonth().getOrdinal() + 1;
        int currDay = absTime.getDay();

        // The week window is computed for the current month before the loop, so a date earlier
        // than the window start is moved up to it; a date already past the window falls through to
        // the month advance.
        int lastDay = getStartDayOfWeekOfMonth(ws.getWeek(), getLastDay(currMonth, currYear));
        if (currDay < lastDay) {
            currDay = lastDay;
        }
        lastDay = getLastDayOfWeekOfMonth(ws.getWeek(), getLastDay(currMonth, currYear));

        while (true) {

            // The schedule month is 0-based, so adding 1 maps it onto the 1-12 months used here,
            // with 0 meaning any month and 13 or 14 meaning odd or even months.
            if (properMonth(currMonth, ws.getMonth() + 1)) {
                while (currDay <= lastDay) {
                    if (ws.getWeekday() == -1) {
                        return LocalDate.of(currYear, currMonth, currDay);
                    }

                    LocalDate date = LocalDate.of(currYear, currMonth, currDay);
                    DayOfWeek dow = date.getDayOfWeek();
                    if ( dow.getValue() % 7 == ws.getWeekday()) {
                        return LocalDate.of(currYear, currMonth, currDay);
                    }
                    // jump ahead to the next occurrence of the wanted weekday
                    currDay = currDay + (ws.getWeekday() + 7 - date.getDayOfWeek().getValue()) % 7;
                }
            }

            // advance to the next matching month
            switch (ws.getMonth() + 1) {
                case 0: // any month
                    if (++currMonth > 12) {
                        currMonth = 1;
                        currYear++;
                    }
                    break;
                case 13: // odd months
                    if (currMonth % 2 == 0) {
                        currMonth += 1;
                    } else {
                        currMonth += 2;
                    }
                    if (currMonth > 12) {
                        currMonth = 1;
                        currYear++;
                    }
                    break;
                case 14: // even months
                    if (currMonth % 2 == 0) {
                        currMonth += 2;
                    } else {
                        currMonth += 1;
                    }
                    if (currMonth > 12) {
                        currMonth = 1;
                        currYear++;
                    }
                    break;
                default:
                    if (currMonth < ws.getMonth() + 1) {
                        currMonth = ws.getMonth() + 1;
                    } else {
                        currYear++;
                        currMonth = ws.getMonth() + 1;
                    }
                    break;
            }
            // After a month change the day restarts at the start of the week window, and the
            // window end is recomputed for the new month's length.
            currDay = getStartDayOfWeekOfMonth(ws.getWeek(), getLastDay(currMonth, currYear));
            lastDay = getLastDayOfWeekOfMonth(ws.getWeek(), getLastDay(currMonth, currYear));

        }

    }

    /**
     * the first day of the week of the given weekInterval
     * (-1 any week, 1 to 5 counted from the start of the month, above 5 counted from its end)
     */
    public static int getStartDayOfWeekOfMonth(int weekInterval, int lastDay) {
        int firstDay = 1;
        if (weekInterval <= 5) {
            if (weekInterval == -1) {
                firstDay = 1;
            } else {
                // Week n covers days 7n-6 through 7n, for example week 3 starts on day 15.
                firstDay = (weekInterval - 1) * 7 + 1;
            }
        } else {
            switch (weekInterval) {
                case 6:
                    // Weeks counted from the end of the month: 6 is the last seven days, 7 the
                    // seven before, and so on; with 31 days, week 6 starts on day 25.
                    firstDay = lastDay - 6;
                    break;
                case 7:
                    firstDay = lastDay - 13;
                    break;
                case 8:
                    firstDay = lastDay - 20;
                    break;
                default:
                    firstDay = lastDay - 27;
                    break;
            }
        }

        return firstDay;
    }

    /**
     * the last day of the week of the given weekInterval
     * (-1 any week, 1 to 5 counted from the start of the month, above 5 counted from its end)
     */
    public static int getLastDayOfWeekOfMonth(int weekInterval, int lastDay) {
        int stopDay = 1;
        if (-1 < weekInterval && weekInterval < 5) {
            // Week n ends on day 7n; week 5 and the end-based week 6 both run to the last day of
            // the month.
            stopDay = (weekInterval) * 7;
        } else {
            switch (weekInterval) {
                case -1:
                case 5:
                case 6:
                    stopDay = lastDay;
                    break;
                case 7:
                    stopDay = lastDay - 7;
                    break;
                case 8:
                    stopDay = lastDay - 14;
                    break;
                case 9:
                    stopDay = lastDay - 21;
                    break;
            }
        }

        return stopDay;
    }

    static int[] months = {1, 3, 5, 7, 9, 11};
    static int[] months2 = {2, 4, 6, 8, 10, 12};

    static boolean isOddMonth(int month) {
        boolean res = false;
        for (int i : months) {
            if (month == i) {
                res = true;
                break;
            }
        }
        return res;
    }

    static boolean isEvenMonth(int month) {
        return !isOddMonth(month);
    }

    public static int getLastDay(int month, int year) {
        // no valid month given
        if ( month < 1) {
            // A month below 1 has no calendar length, so a fixed 30 days is used in its place.
            return 30;
        }
        // BMonth ordinals are 0-based, hence month-1.
        return BAbsTime.getDaysInMonth(year, BMonth. make(month-1));
    }

    static boolean isLeapYear(int year) {
        return BAbsTime.isLeapYear(year);
    }

    public static String BACNET_PRIORITY = "bacnetPriority";
    /**
     * Milliseconds between the .NET epoch (year 1) and the Unix epoch (1970).
     */
    private static long NET_TO_UNIX_EPOCH_OFFSET_MILLIS = 62135596800000L;
    public static long NET_TICKS_PER_MILLI = 10_000L;
    private static String POSIX_TIME_FORMAT = "%02d:%02d:%02d";
    private static String POSIX_WEEKDAY_RULE_FORMAT = "M%d.%d.%d";

    /**
     * Convert a time from Unix time to .NET time, in milliseconds. This is an "unsafe" conversion
     * because the result may overflow.
     * @param unixMillis A time in milliseconds since 00:00:00 UTC on January 1, 1970.
     */
    public static long unixToDotnetEpochMillis(long unixMillis) {
        return unixMillis + NET_TO_UNIX_EPOCH_OFFSET_MILLIS;
    }

    /**
     * Convert a time from .NET time to Unix time, in milliseconds.
     * @param dotnetMillis The .NET time in milliseconds (UTC).
     */
    public static long dotnetToUnixEpochMillis(long dotnetMillis) {
        return dotnetMillis - NET_TO_UNIX_EPOCH_OFFSET_MILLIS;
    }

    /**
     * Converts the given Niagara timestamp to the equivalent UTC time in ticks for nanoFramework.
     * @return A time value that represents the number of .NET ticks that have elapsed since 12:00:00
     * midnight on January 1, 0001 when it is converted to UTC.
     */
    public static long niagaraTimeToNanoUtcTicks(BAbsTime niagaraTime) {
        // One millisecond is 10,000 ticks of 100 ns; the product can overflow a long for times
        // near the upper end of the range.
        return niagaraTimeToNanoUtcMillis(niagaraTime) * NET_TICKS_PER_MILLI;
    }

    /**
     * Converts the given Niagara timestamp to the equivalent UTC time in milliseconds for
     * nanoFramework.
     */
    public static long niagaraTimeToNanoUtcMillis(BAbsTime niagaraTime) {
        return ScheduleUtils.unixToDotnetEpochMillis(niagaraTime.toUtcTime().getMillis());
    }

    /**
     * Gets a POSIX-style TZ string representing the given Niagara TimeZone: the standard abbreviation and
     * offset, followed by the daylight abbreviation, offset and start/end rules when the zone has both a
     * daylight start and end rule.
     *
     * @param timeZone The Niagara time zone.
     * @param cx Niagara context.
     * @return The POSIX TZ string for the given time zone.
     */
    public static String timeZoneToPosix(BTimeZone timeZone, Context cx) {

        StringBuilder sb = new StringBuilder(makeTimeZoneAbbreviation(timeZone.getShortDisplayName(false, cx)));
        sb.append(offsetMillisToPosix(timeZone.getUtcOffset()));

        if (timeZone.getDaylightStartRule() != null && timeZone.getDaylightEndRule() != null) {
            sb.append(makeTimeZoneAbbreviation(timeZone.getShortDisplayName(true, cx)));
            // The daylight offset adds the daylight adjustment to the standard offset before
            // conversion.
            sb.append(offsetMillisToPosix(timeZone.getUtcOffset() + timeZone.getDaylightAdjustment()));
            String dstRules = dstRulesToPosix(timeZone);
            sb.append(dstRules);
        }

        return sb.toString();
    }

    /**
     * Returns the given string as-is if it contains none of ':', '+' or '-'.
     * Otherwise, returns the given string enclosed in angle brackets.
     */
    private static String makeTimeZoneAbbreviation(String shortDisplayName) {
        // POSIX TZ strings require angle brackets around an abbreviation that contains a sign or
        // colon, otherwise the text would be read as an offset.
        if (shortDisplayName.contains(":") || shortDisplayName.contains("+") || shortDisplayName.contains("-")) {
            return "<" + shortDisplayName + ">";
        } else {
            return shortDisplayName;
        }
    }

    /**
     * Converts an offset in milliseconds to the equivalent in the POSIX-style `hh:mm:ss` time format.
     * @param offset The basic offset in milliseconds (may be negative).
     * @return a String of the offset in the POSIX-style `hh:mm:ss` format.
     */
    private static String offsetMillisToPosix(int offset) {
        // Interpret as the absolute value to simplify formatting
        BRelTime utcOffsetRel = BRelTime.make(offset).abs();
        String utcOffset = String.format(POSIX_TIME_FORMAT,
                utcOffsetRel.getHoursPart(),
                utcOffsetRel.getMinutesPart(),
                utcOffsetRel.getSecondsPart());

        // POSIX offsets are the value added to local time to get UTC, so a zone east of UTC gets a
        // minus sign; for example +1 h becomes -01:00:00.
        if (offset > 0) {
            utcOffset = "-" + utcOffset; // Deal with the sign inversion in POSIX TZ format
        }

        return utcOffset;
    }

    /**
     * Converts a BTime to a string in the POSIX-style `hh:mm:ss` time format.
     */
    private static String timeToPosix(BTime time) {
        if (time == null)
            return "";

        String timeString = String.format(POSIX_TIME_FORMAT, time.getHour(), time.getMinute(), time.getSecond());
        return timeString;
    }

    private static String dstRulesToPosix(BTimeZone timeZone) {
        DstRule dstStartRule = timeZone.getDaylightStartRule() != null ?
                timeZone.getDaylightStartRule().asWallTimeRule(0, timeZone) : null;
        DstRule dstEndRule = timeZone.getDaylightEndRule() != null ?
                timeZone.getDaylightEndRule().asWallTimeRule(1, timeZone) : null;

        if (dstStartRule == null || dstEndRule == null)
            return "";

        String posixStartRule = dstRuleToPosix(dstStartRule);
        String posixEndRule = dstRuleToPosix(dstEndRule);

        return ',' + posixStartRule + ',' + posixEndRule;
    }

    /**
     * Gets a POSIX DST rule representing the given Niagara DstRule.
     */
    private static String dstRuleToPosix(DstRule dstRule) {
        String dstRuleString = "invalid dstRule";
        try {
            dstRuleString = dstRule.encodeToString();
        } catch (IOException e) {
        }
        int monthOfYear = dstRule.getMonth().getMonthOfYear();
        String posixRule = "";
        // Weekday based rules use the M format, day based rules the Julian day format
        switch (dstRule.getDayMode()) {
            case -1:
            case 1: {
                int weekday = dstRule.getWeekday().getOrdinal();
                BPosixDstWeekEnum weekEnum = getWeekdayOccurrance(dstRule);
                // The M format is month, week number (5 meaning last) and weekday with Sunday as
                // 0.
                posixRule = String.format(POSIX_WEEKDAY_RULE_FORMAT, monthOfYear, weekEnum.getOrdinal(), weekday);
                break;
            }
            case 0: {
                BMonth month = dstRule.getMonth();
                // Assume the current year
                int year = BDate.today().getYear();
                int day = dstRule.getDay();
                BDate dstDate = BDate.make(year, month, day);

                int dayOfYear = dstDate.getDayOfYear();
                if (dstDate.isLeapDay()) {
                    // A rule on Feb 29 uses the zero-based day number without the J prefix, since
                    // J numbering never counts Feb 29.
                    posixRule = String.valueOf(dayOfYear-1);
                } else if (BAbsTime.isLeapYear(year) && dstDate.isAfter(BDate.make(year, BMonth.february, 28))) {
                    // J numbering skips Feb 29, so in a leap year every later date is shifted back
                    // one day; for example March 1 is day 61 and becomes J60.
                    posixRule = 'J' + String.valueOf(dayOfYear-1); // Omit Feb 29 after that date
                } else {
                    posixRule = 'J' + String.valueOf(dayOfYear);
                }
                break;
            }
            default: {
                throw new IllegalStateException("[getDstRuleToPosix]: Unsupported dayMode for " + dstRuleString);
            }
        }

        posixRule += '/';
        posixRule += timeToPosix(dstRule.getTime());
        return posixRule;
    }

    private static BPosixDstWeekEnum getWeekdayOccurrance(DstRule dstRule) {
        String dstRuleString = "invalid dstRule";
        try {
            dstRuleString = dstRule.encodeToString();
        } catch (IOException e) {
        }
        switch (dstRule.getDayMode()) {
            case -1: {
                // The week is 0-based here and becomes 1-based for the enum; values outside 0 to 5
                // are rejected.
                int week = dstRule.getWeek() + 1;
                if (0 <= week && week <= 5) {
                    return BPosixDstWeekEnum.make(week);
                } else {
                    throw new IllegalStateException("[getWeekdayOccurrance]: Unsupported week for " + dstRuleString);
                }
            }
            case 1: {
                BWeekday dstTargetWeekday = dstRule.getWeekday();

                int day = dstRule.getDay();
                BMonth month = dstRule.getMonth();
                // Assume the current year
                int currentYear = BDate.today().getYear();
                BDate dstDate = BDate.make(currentYear, month, day);
                BWeekday dstDateWeekday = dstDate.getWeekday();

                // Counts forward to the first target weekday on or after the rule's day; for
                // example day Wednesday (3) and target Sunday (0) gives -3 + 7 = 4.
                int dayDiff = dstTargetWeekday.getOrdinal() - dstDateWeekday.getOrdinal();
                if (dayDiff < 0)
                    dayDiff += 7; // Add a week in order to compute # of days after this one to target weekday

                BDate firstMatchingDate = dstDate.add(dayDiff);

                // Map the first matching day to its week in the month as defined in BPosixDstWeekEnum
                int firstMatchingDay = firstMatchingDate.getDay();
                if (1 <= firstMatchingDay && firstMatchingDay <= 7) { // First week of the month
                    return BPosixDstWeekEnum.first;
                } else if (8 <= firstMatchingDay && firstMatchingDay <= 14) {
                    return BPosixDstWeekEnum.second;
                } else if (15 <= firstMatchingDay && firstMatchingDay <= 21) {
                    return BPosixDstWeekEnum.third;
                } else if (22 <= firstMatchingDay && firstMatchingDay <= 28) {
                    // A match on day 22-28 is the last one only if one week later falls in the
                    // next month.
                    BDate nextMatchingDate = firstMatchingDate.add(7);
                    if (nextMatchingDate.getMonth().equals(firstMatchingDate.getMonth())) { // Another occurrence follows in this month
                        return BPosixDstWeekEnum.fourth;
                    } else {
                        return BPosixDstWeekEnum.last;
                    }
                } else if (firstMatchingDay > 28) {
                    return BPosixDstWeekEnum.last;
                }
            }
            // Mode 1 reaches this throw only when no week range above matched.
            default: {
                throw new IllegalStateException("[getWeekdayOccurrance]: Unsupported day mode for " + dstRuleString);
            }
        }
    }

    /**
     * Gets the Niagara time zone identifiers for all of the time zones registered in Niagara and
     * prints a summary of each zone, including its POSIX TZ string, to stdout if showDebugOutput is true.
     * @param showDebugOutput If true, prints a summary of .NET DateTime POSIX TZ information to System.out
     * for each identifier.
     * @return A new String array containing the IDs of all time zone identifiers registered in Niagara at
     * the time this query was executed.
     */
    public static String[] getNiagaraTimeZoneInfo(Context context, boolean showDebugOutput) throws IOException {
        String[] timeZoneIds = TimeZoneDatabase.getAllSupportedZoneIds();
        if (showDebugOutput) {
            for (String timeZoneId : timeZoneIds) {
                BTimeZone timeZone = TimeZoneDatabase.getTimeZone(timeZoneId);
                System.out.println(String.format("-------------------------------------------\n" +
                                "time zone id: '%s', UTC offset: '%s', Java time zone: '%s', tz-support: '%s',\n" +
                                "displayName not in DST: '%s', displayName in DST: '%s'\n" +
                                "shortDisplayName not in DST: '%s', shortDisplayName in DST: '%s'\n" +
                                "DstStartRule: '%s', DstEndRule: : '%s'\n" +
                                "posix Time Zone format: '%s'",
                        timeZoneId, timeZone.getUtcOffset(), timeZone.isJavaTimeZone(), timeZone.tzSupport(),
                        timeZone.getDisplayName(false, context), timeZone.getDisplayName(true, context),
                        timeZone.getShortDisplayName(false, context), timeZone.getShortDisplayName(true, context),
                        timeZone.getDaylightStartRule() != null ? timeZone.getDaylightStartRule().encodeToString() : "no daylight start rule",
                        timeZone.getDaylightEndRule() != null ? timeZone.getDaylightEndRule().encodeToString() : "no daylight end rule",
                        ScheduleUtils.timeZoneToPosix(timeZone, context)));
            }
        }
        return timeZoneIds;
    }

    /**
     * Represents an interval between two dates.  All parts of the date interval may not be populated.
     * Use {@link #getYears()}, {@link #getMonths()}, and {@link #getDays()} to get respective parts of this
     * DateDiff represents.
     */
    public static class DateDiff {
        int years;
        int months;
        int days;

        public int getYears() {
            return years;
        }

        public int getMonths() {
            return months;
        }

        public int getDays() {
            return days;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            DateDiff dateDiff = (DateDiff) o;
            return years == dateDiff.years &&
                    months == dateDiff.months &&
                    days == dateDiff.days;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int hashCode() {
            return Objects.hash(years, months, days);
        }

        private DateDiff(int years, int months, int days) {
            this.years = years;
            this.months = months;
            this.days = days;
        }

        /**
         * Gets the {@link DateDiff} of the given two dates/times.
         * @param start Start date/time.
         * @param end End date/time.
         * @return The DateDiff of the time period.
         */
        public static DateDiff make(BAbsTime start, BAbsTime end) {

            int yearDiff = 0;
            int monthDiff = 0;
            int dayDiff = 0;

            BAbsTime startAsUtc = null;
            BAbsTime endAsUtc = null;
            boolean invert = start.isAfter(end);
            if (!invert) {
                startAsUtc = start.toUtcTime();
                endAsUtc = end.toUtcTime();
            } else {
                startAsUtc = end.toUtcTime();
                endAsUtc = start.toUtcTime();
            }

            yearDiff = endAsUtc.getYear() - startAsUtc.getYear();
            monthDiff = endAsUtc.getMonth().getMonthOfYear() - startAsUtc.getMonth().getMonthOfYear();
            // A negative month difference borrows a year when one is available.
            if (monthDiff < 0 && yearDiff >= 1) {
                --yearDiff;
                monthDiff += 12;
            }
            dayDiff = endAsUtc.getDay() - startAsUtc.getDay();

            // a negative day difference borrows a month
            if (dayDiff < 0 && monthDiff >= 1 ) {
                --monthDiff;
                // The borrowed days come from the month before the end month.
                int currentMonth = (endAsUtc.getMonth().getOrdinal() + 11) % 12;
                BMonth month = BMonth.make(currentMonth);
                int year = currentMonth == 11 ? endAsUtc.getYear() - 1 : endAsUtc.getYear();
                int totalDays = BAbsTime.getDaysInMonth(year, month);
                dayDiff = Math.max(totalDays - startAsUtc.getDay(), 0) + endAsUtc.getDay();
            }

            // The interval is computed from the earlier to the later time and then negated when
            // start was after end, so every part has the same sign.
            if (invert) {
                yearDiff *= -1;
                monthDiff *= -1;
                dayDiff *= -1;
            }
            return new DateDiff (yearDiff, monthDiff, dayDiff);
        }

        /// <summary>
        /// Represents the DateDiff as a string.
        /// </summary>
        /// <returns>string representing the DateTime difference between two dates</returns>
        @Override
        public String toString() {
            String yearsStr = years != 0 ? years + " years" : "";
            // Months and days are printed only when positive, while years are printed whenever
            // nonzero.
            String monthsStr = months > 0 ? months + " months" : "";
            String daysStr = days > 0 ? days + " days" : "";

            return yearsStr + (!yearsStr.isEmpty() ? ", " + monthsStr : monthsStr) + (!monthsStr.isEmpty() ? ", " + daysStr : daysStr);
        }

        /**
         * Represents the DateDiff as a string, with localization.
         * @param cx A Niagara context
         * @return A localized description of the interval
         */
        public String toString(Context cx) {
            Lexicon lex = Lexicon.make("nE2Link", cx);

            if (years == 0 && months == 0 && days == 0) return lex.get("ScheduleUtils.today", "Today");
            if (years == 0 && months == 0 && days == 1) return lex.get("ScheduleUtils.tomorrow", "Tomorrow");
            // An interval with a negative leading part, taken year, then month, then day, is
            // reported as past.
            if ( !( (years >= 0 && (years != 0 || months >= 0) && (years != 0 || months != 0 || days >= 0)) ) ) return lex.get("ScheduleUtils.past", "Past");

            String yearsStr = years != 0 ? years + " " + lex.get("ScheduleUtils.years", "years") : "";
            String monthsStr = months > 0 ? months + " " + lex.get("ScheduleUtils.months", "months") : "";
            String daysStr =  days > 0 ? days + " " + lex.get("ScheduleUtils.days", "days") : "";

            return lex.get("ScheduleUtils.occursIn", "Occurs in") + " " + yearsStr + (!yearsStr.isEmpty() ? ", " + monthsStr : monthsStr) + (!monthsStr.isEmpty() ? ", " + daysStr : daysStr);
        }
    }
}
