/*
 * A date pattern, built from the base date schedule's day, month, year and weekday fields, that
 * resolves to concrete dates and prints itself as readable text. nextEvent and isEffective both
 * pass the pattern and a moment to ScheduleUtils.getStartDatePattern and turn the returned
 * LocalDate into a midnight BAbsTime. nextEvent then steps forward a day when needed, while
 * isEffective compares the result with the moment's date. criteriaString builds the display text
 * from the same fields, and BNanoDateRangeSchedule relies on its Every Day result to spot open
 * bounds.
 */
package com.prirara.nE2Link.schedules;

import com.prirara.ifnetclient.model.scheduleLogic.DayOfMonth;
import com.prirara.ifnetclient.model.scheduleLogic.Month;
import com.prirara.nE2Link.schedules.utils.ScheduleUtils;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Locale;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.schedule.BDateSchedule;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BMonth;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
public class BNanoDateSchedule
        extends BDateSchedule
        implements ISpecialEvent{
    /*+ ------------ BEGIN GENERATED CODE ------------ +*/

    //region Type

    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BNanoDateSchedule.class);

    /*+ ------------ END GENERATED CODE ------------ +*/

    //region Constructors


    public BNanoDateSchedule()
    {}



    /**
     * Takes the month as a BMonth, while the other constructors take library values converted to a
     * zero-based index.
     */
    public BNanoDateSchedule(int day, BMonth month, int year)
    {
        setDay(day);
        setMonth(month);
        setYear(year);
    }

    /**
     * A null day or month leaves that field at its default; the library month value is shifted
     * down by one to the zero-based index that criteriaString and BMonth.make use.
     */
    public BNanoDateSchedule(DayOfMonth day, Month month, short year)
    {
        if(day != null) setDay(day.getValue());
        if(month != null) setMonth(month.getValue()-1);
        setYear(year);
    }

    /**
     * Same as the constructor above with a weekday added, where 0 stands for Sunday as
     * criteriaString reads it.
     */
    public BNanoDateSchedule(int dayOfWeek, DayOfMonth day, Month month, short year){
        setWeekday(dayOfWeek);
        if(day != null) setDay(day.getValue());
        if(month != null) setMonth(month.getValue()-1);
        setYear(year);
    }

    //endregion Constructors

    //region Methods
    public BAbsTime nextEvent(BAbsTime after){
        // The resolver gives the matching date for after, or null when the pattern has none, which
        // callers see as no next event.
        LocalDate localDate = ScheduleUtils.getStartDatePattern(after, this);
        if (localDate == null) return null;

        // BMonth.make takes a zero-based month, so the one-based LocalDate month is reduced by
        // one.
        BAbsTime nextEvent = BAbsTime.make(localDate.getYear(), BMonth.make(localDate.getMonthValue() - 1), localDate.getDayOfMonth());

        // The match is at midnight, so an after later on the same day makes it earlier than after,
        // and the search resumes from the following day.
        if (nextEvent.isBefore(after)) return nextEvent(nextEvent.nextDay());

        return nextEvent;
    }

    @Override
    public BAbsTime nearestRelevantDay(BAbsTime after)
    {
        return nextEvent(after);
    }

    /**
     * Descriptive string.
     */
    @Override
    public String toString(Context cx)
    {
        return criteriaString(cx);
    }

    /**
     * Criteria string.
     */
    protected String criteriaString(Context cx)
    {
        // criteria records whether anything has been written, both to add a separating space and
        // to choose the Every Day fallback.
        boolean criteria = false;
        StringBuffer buf = new StringBuffer();

        // A pattern with every field below zero skips straight to Every Day, so an
        // any-day-of-any-month pattern never prints Any Day.
        if (getWeekday() >= 0
                || getDay()   >= 0
                || getMonth() >= 0
                || getYear()  >= 0)
        {
            // weekday
            int i = getWeekday();
            if (i >= 0)
            {
                if (i == 0) i = 7; // Sunday is 0 here but 7 in DayOfWeek

                DayOfWeek w = DayOfWeek.of(i);
                // Weekday names come from the JVM's default locale, while month names below come
                // from the display tag for the context.
                buf.append(w.getDisplayName(TextStyle.FULL, Locale.getDefault())+ ", ");
                criteria = true;
            }

            // day -- includes odd and even days
            i = getDay();
            // Day -1 still prints as Any Day once another field opens the block; e.g. day 32 with
            // month and year unset passes 32 >= 0 and gives Last Day of Any Month.
            if (i >= -1)
            {
                if (criteria) buf.append(' ');
                if (i == -1) buf.append("Any Day");
                else if (i == 32) buf.append("Last Day");
                else if (i == 33) buf.append("Odd Days");
                else if (i == 34) buf.append("Even Days");
                else
                {
                    buf.append(i);
                    // Only 1, 21 and 31 take st, so 11 prints 11th and 12 prints 12th.
                    if (i == 1 || i == 21 || i == 31) buf.append("st");
                    else if (i == 2 || i == 22) buf.append("nd");
                    else if (i == 3 || i == 23) buf.append("rd");
                    else buf.append("th");
                }
                criteria = true;
            }

            // month
            i = getMonth();
            // Months 12 and 13 are the odd and even codes; any other value from 0 goes to
            // BMonth.make as a zero-based index.
            if (i >= -1)
            {
                if (criteria) buf.append(' ');
                if (i == -1)
                    buf.append("of Any Month");
                else if (i == 12)
                    buf.append("of Odd Months");
                else if (i == 13)
                    buf.append("of Even Months");
                else
                {
                    BMonth m = BMonth.make(i);
                    buf.append(m.getDisplayTag(cx));
                }
                criteria = true;
            }

            // year
            i = getYear();
            if (i >= 0)
            {
                if (criteria) buf.append(' ');
                buf.append(i);
                criteria = true;
            }


        }

        return (criteria ? buf.toString() : "Every Day");
    }

    //endregion Methods

    @Override
    public boolean isEffective(BAbsTime at) {
        // An always-effective flag wins before any date work.
        if (getAlwaysEffective()) return true;

        // Effective when the resolved date is the date of at, whatever its time of day.
        LocalDate localDate = ScheduleUtils.getStartDatePattern(at, this);

        // No resolved date means the pattern does not apply at all.
        if (localDate == null) return false;

        BAbsTime nextEvent = BAbsTime.make(localDate.getYear(), BMonth.make(localDate.getMonthValue() - 1), localDate.getDayOfMonth());

        // Both sides are built with the same three-argument make, so only year, month and day take
        // part in the equality.
        if (nextEvent.equals(BAbsTime.make(at.getYear(), at.getMonth(), at.getDay()))) return true;

        return false;
    }
}
