/*
 * Translates between schedule enum constants and display strings for month, day of month, day of
 * week and week of month. Each kind has an Options method that lists every display name, a Name
 * method for one constant, and a Value method that maps a name back. Value methods trim and
 * lower-case both sides, so any name produced by Name is accepted in any case. Month and
 * day-of-month names are computed on each call, while day-of-week and week-of-month labels come
 * from static maps built on first access and then reused.
 */
package com.prirara.ifnetclient.model.scheduleLogic;

import com.prirara.ifnetclient.utils.IfnetClientLogger;

import java.time.DayOfWeek;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.stream.Stream;

/**
 * Words & names
 */
public class SchedulesVocabulary {

    public static String[] MonthOfYearOptions(final ExceptionalDays.AnchorForVocabulary anchorForVocabulary) {

        //Anchor is ignored
        List<String> allOptions = new ArrayList<String>();
        for (Month option : Month.values()) {
            allOptions.add(Name(option));
        }

        return allOptions.toArray(new String[0]); 
    }

    public static String Name(final Month monthOfYear) {
        
        return monthOfYear.toString();
    }

    /**
     * forName must not be null, since it is trimmed and lower-cased before the comparison.
     */
    public static Month MonthOfYearValue(final com.prirara.ifnetclient.model.scheduleLogic.ExceptionalDays.AnchorForVocabulary anchorForVocabulary, final String forName) {

        for (Month option : Month.values()) {
            if (Objects.equals(Name(option).trim().toLowerCase(),forName.toLowerCase().trim())) {
                return option;
            } 
        }
        // An unmatched name is logged as severe and falls back to Month.Any instead of failing.
        IfnetClientLogger.log(Level.SEVERE, String.format("Invalid MonthOfYear: %1$s",forName));
        return Month.Any;
    }

    public static String[] DayOfMonthOptions(final ExceptionalDays.AnchorForVocabulary anchorForVocabulary) {

        List<String> allOptions = new ArrayList<String>();
        for (DayOfMonth option : DayOfMonth.values()) {
            allOptions.add(Name(option));
        }
        
        return allOptions.toArray(new String[0]);
    }

    /**
     * When the constant's text is not an integer, the name is that text followed by " Days".
     */
    public static String Name(final DayOfMonth dayOfMonth) {
        String forValue;
        int parsedDate = 0;
        if (false == ContainsNumber(dayOfMonth.toString(),Integer.valueOf(parsedDate))) {
            forValue = dayOfMonth+ " Days";
        } else {
            forValue = Format(parsedDate);
        }
        return forValue;
    }

    /**
     * Returns true only when the whole string parses as an int; leading or trailing spaces make it
     * fail.
     */
    private static boolean ContainsNumber(final String fromString, Integer extractedNumber) {
        try {
            extractedNumber =  Integer.parseInt(fromString); return true;
        } catch (NumberFormatException  ex) { extractedNumber = 0; return false; }
    }

    private static String Format(final int number) {
        // Numbers 4 to 20 and 24 to 30 take "th"; the rest go by their last digit, so 21 gives
        // "21st", 22 gives "22nd", 23 gives "23rd" and 31 gives "31st".
        if ((number >= 4 && number <= 20) || (number >= 24 && number <= 30)) {
            return number + "th";
        } else if (number % 10 == 1) {
            return number + "st";
        } else if (number % 10 == 2) {
            return number + "nd";
        } else {
            return number + "rd";
        }
    }

    /**
     * The comparison uses Name(option), so DayOfMonth names round-trip through this method; an
     * unmatched name is logged and gives DayOfMonth.Any.
     */
    public static DayOfMonth DayOfMonthValue(final ExceptionalDays.AnchorForVocabulary anchorForVocabulary, final String forName) {

        for (DayOfMonth option : DayOfMonth.values()) {
            if (Objects.equals(Name(option).trim().toLowerCase(),forName.toLowerCase().trim())) {
                return option;
            } 
        }
        IfnetClientLogger.log(Level.SEVERE, String.format("Invalid DayOfMonth: %1$s",forName));
        return DayOfMonth.Any;
    }

    private static HashMap<DayOfWeek, String> daysOfWeek = null;
    public static final HashMap<DayOfWeek, String> getDaysOfWeek(){
        // The map is created without synchronization and is returned itself, so callers share and
        // can modify it.
        if (null == daysOfWeek) {

            daysOfWeek = new HashMap<>();
            // A null day of week is the wildcard, as ExceptionalDays stores it.
            daysOfWeek.put(null, "Any Weekday");
            daysOfWeek.put(DayOfWeek.MONDAY, "Monday");
            daysOfWeek.put(DayOfWeek.TUESDAY, "Tuesday");
            daysOfWeek.put(DayOfWeek.WEDNESDAY, "Wednesday");
            daysOfWeek.put(DayOfWeek.THURSDAY, "Thursday");
            daysOfWeek.put(DayOfWeek.FRIDAY, "Friday");
            daysOfWeek.put(DayOfWeek.SATURDAY,"Saturday");
            daysOfWeek.put(DayOfWeek.SUNDAY, "Sunday");
        }
        return daysOfWeek;
    }


    public static String[] DayOfWeekOptions(final ExceptionalDays.AnchorForVocabulary anchorForVocabulary) {
            // Names come out in the HashMap's iteration order, which includes "Any Weekday" for
            // the null key.
            return getDaysOfWeek().values().toArray(new String[0]);
    }

    public static String Name(final DayOfWeek value) {
        // Every DayOfWeek and null are keys, so null yields "Any Weekday".
        return  getDaysOfWeek().containsKey(value) ? getDaysOfWeek().get(value)
                                                                : value.toString();

    }

    public static DayOfWeek DayOfWeekValue(final ExceptionalDays.AnchorForVocabulary anchorForVocabulary, final String fromName) {
        Stream<Map.Entry<DayOfWeek, String>> daysOfWeekStream = getDaysOfWeek().entrySet().stream();
        // Unlike the month and day lookups, an unmatched name makes findFirst().get() throw
        // NoSuchElementException; "Any Weekday" returns the null key.
        return daysOfWeekStream.filter(kvp -> kvp.getValue().trim().toLowerCase().equals(fromName.trim().toLowerCase()) ).findFirst().get().getKey();
    }
    
    private static HashMap<WeekOfMonth, String> weeksOfMonth = null;
     /**
      * Holds a label for each of the ten WeekOfMonth constants, so Name finds one for every
      * constant.
      */
     public static final HashMap<WeekOfMonth, String> getWeeksOfMonth()
     {
        if (null == weeksOfMonth) {
            weeksOfMonth = new HashMap<>();
            weeksOfMonth.put(WeekOfMonth.Any, "Any Week");
            weeksOfMonth.put(WeekOfMonth.Days1to7, "Days 1-7");
            weeksOfMonth.put(WeekOfMonth.Days8to14, "Days 8-14");
            weeksOfMonth.put(WeekOfMonth.Days15to21, "Days 15-21");
            weeksOfMonth.put(WeekOfMonth.Days22to28,"Days 22-28");
            weeksOfMonth.put(WeekOfMonth.Days29to31, "Days after 28th");
            weeksOfMonth.put(WeekOfMonth.Days1to7tillEnd, "1-7 days till end");
            weeksOfMonth.put(WeekOfMonth.Days8to14tillEnd, "8-14 days till end");
            weeksOfMonth.put(WeekOfMonth.Days15to21tillEnd, "15-21 days till end");
            weeksOfMonth.put(WeekOfMonth.Days22to28tillEnd,"22-28 days till end");
        }
        return weeksOfMonth;
     }
    
    public static String[] WeekOfMonthOptions(final ExceptionalDays.AnchorForVocabulary anchorForVocabulary) {
            return getWeeksOfMonth().values().toArray(new String[0]);
    }

    public static String Name(final WeekOfMonth value) {
        return  getWeeksOfMonth().keySet().contains(value) ? getWeeksOfMonth().get(value)
                                                                : value.toString();
    }

    public static WeekOfMonth WeekOfMonthValue(final ExceptionalDays.AnchorForVocabulary anchorForVocabulary, final String name) {
        Stream<Map.Entry<WeekOfMonth, String>> weeksOfMonthStream = getWeeksOfMonth().entrySet().stream();
            // Throws NoSuchElementException when no label matches; there is no logging or fallback
            // to Any.
            return weeksOfMonthStream.filter(kvp -> kvp.getValue().trim().toLowerCase().equals(name.trim().toLowerCase()) ).findFirst().get().getKey();
    }


}
