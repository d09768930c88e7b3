/*
 * A composite schedule that narrows dates by three sub-schedules (month, week of month and
 * weekday), each created single-selection and effective when empty. The constructor and the three
 * setters write one value into a sub-schedule, or mark it always effective for -1. The getters
 * read that value back, or -1 when it is unrestricted. started() adds enum range facets to each
 * sub-schedule's "set" slot where none exist. nextEvent asks ScheduleUtils for the next matching
 * day first and uses the composite's own search only when that day equals the input time.
 */
package com.prirara.nE2Link.schedules;

import com.prirara.ifnetclient.model.scheduleLogic.Month;
import com.prirara.ifnetclient.model.scheduleLogic.NanoScheduleUtil;
import com.prirara.ifnetclient.model.scheduleLogic.WeekOfMonth;
import com.prirara.nE2Link.schedules.utils.ScheduleUtils;

import java.time.LocalDate;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.schedule.BAbstractSchedule;
import javax.baja.schedule.BCompositeSchedule;
import javax.baja.schedule.BEnumSetSchedule;
import javax.baja.schedule.BMonthSchedule;
import javax.baja.schedule.BWeekdaySchedule;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BMonth;
import javax.baja.sys.BWeekday;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

@NiagaraType
@NiagaraProperties({
        @NiagaraProperty(name = "union",
                type = "boolean",
                flags = 268435457,
                defaultValue = "false"),
        @NiagaraProperty(name = "months",
                type = "BMonthSchedule",
                defaultValue = "(new BMonthSchedule()).initEffectiveWhenEmpty(true).initSingleSelection(true)"),
        @NiagaraProperty(name = "weeksOfMonth",
                type = "BNanoWeekOfMonthSchedule",
                defaultValue = "(new BNanoWeekOfMonthSchedule()).initEffectiveWhenEmpty(true).initSingleSelection(true)"),
        @NiagaraProperty(name = "weekdays",
                type = "BWeekdaySchedule",
                defaultValue = "(new BWeekdaySchedule()).initEffectiveWhenEmpty(true).initSingleSelection(true)")
})
public class BNanoWeekAndDaySchedule extends BCompositeSchedule implements ISpecialEvent {

    public static final Property union = newProperty(268435457, false, null);
    public boolean getUnion() { return getBoolean(union); }
    public void setUnion(boolean v) { setBoolean(union, v, null); }

    public static final Property months = newProperty(0, new BMonthSchedule().initEffectiveWhenEmpty(true).initSingleSelection(true), null);
    public BMonthSchedule getMonths() { return (BMonthSchedule) get(months); }
    public void setMonths(BMonthSchedule v) { set(months, v, null); }

    public static final Property weeksOfMonth = newProperty(0, new BNanoWeekOfMonthSchedule().initEffectiveWhenEmpty(true).initSingleSelection(true), null);
    public BNanoWeekOfMonthSchedule getWeeksOfMonth() { return (BNanoWeekOfMonthSchedule) get(weeksOfMonth); }
    public void setWeeksOfMonth(BNanoWeekOfMonthSchedule v) { set(weeksOfMonth, v, null); }

    public static final Property weekdays = newProperty(0, new BWeekdaySchedule().initEffectiveWhenEmpty(true).initSingleSelection(true), null);
    public BWeekdaySchedule getWeekdays() { return (BWeekdaySchedule) get(weekdays); }
    public void setWeekdays(BWeekdaySchedule v) { set(weekdays, v, null); }

    // //////////////////////////////////////////////////////////////
    // Type
    // //////////////////////////////////////////////////////////////
    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BNanoWeekAndDaySchedule.class);

    /**
     * Constructors
     */
    public BNanoWeekAndDaySchedule() {}

    public BNanoWeekAndDaySchedule(int dayOfWeek, WeekOfMonth weekOfMonth, Month startMonthOfYear) {
        // A negative weekday leaves the weekday sub-schedule at its default instead of calling
        // setWeekday(-1); null week or month arguments likewise change nothing.
        if (dayOfWeek >= 0) setWeekday(dayOfWeek);
        if (weekOfMonth != null) setWeek(weekOfMonth.getValue());
        // One is subtracted so the stored index is the zero-based value that toString later passes
        // to BMonth.make; a Month value of 3 is stored as 2.
        if (startMonthOfYear != null) setMonth(startMonthOfYear.getValue() - 1);
    }

    @Override
    public void started() {
        try {
            // The parent starts first, then each facet is added only when no "range" facet is
            // present, so a range that was already set is kept.
            super.started();

            if (getMonths().getSlotFacets(getMonths().getSlot("set"))
                    .getFacet("range") == null)
                getMonths().setFacets(getMonths().getSlot("set"),
                        BFacets.make("range", BEnumRange.make(NanoScheduleUtil.months)));
            if (getWeeksOfMonth().getSlotFacets(getWeeksOfMonth().getSlot("set"))
                    .getFacet("range") == null)

                getWeeksOfMonth().setFacets(getWeeksOfMonth().getSlot("set"),
                        BFacets.make("range", BEnumRange.make(NanoScheduleUtil.weeksOfMonth)));
            if (getWeekdays().getSlotFacets(getWeekdays().getSlot("set"))
                    .getFacet("range") == null)
                getWeekdays().setFacets(getWeekdays().getSlot("set"),
                        BFacets.make("range", BEnumRange.make(NanoScheduleUtil.weekdays)));
        } catch (Exception e) {
            // Any failure is printed and swallowed, so the component still finishes starting,
            // possibly without the range facets.
            e.printStackTrace();
        }
    }

    @Override
    public BAbsTime nearestRelevantDay(BAbsTime after) {
        // LocalDate months run 1 to 12 while BMonth.make takes a zero-based index, hence the minus
        // one below; only year, month and day are passed on.
        LocalDate localDate = ScheduleUtils.getStartDateWeekAndDay(after, this);
        BAbsTime nextEvent = BAbsTime.make(localDate.getYear(), BMonth.make(localDate.getMonthValue() - 1), localDate.getDayOfMonth());
        return nextEvent;
    }

    @Override
    public BAbsTime nextEvent(BAbsTime after) {
        BAbsTime nextEvent = nearestRelevantDay(after);
        // The fallback applies only on exact equality, such as when after is already the start of
        // a matching day, so this method does not return the very time it was given.
        if (nextEvent.equals(after))
            nextEvent = super.nextEvent(after);
        return nextEvent;
    }

    @Override
    public String toString(Context cx) {
        Lexicon l = Lexicon.make(BAbstractSchedule.class);
        boolean criteria = false;
        StringBuffer buf = new StringBuffer("");
        // Parts are written in the order weekday, week, month; a weekday index of 2, week 1 and
        // month 12 give the weekday's display tag, then "Days 1-7, Odd Months".
        int i = getWeekday();
        if (i >= 0) {
            BWeekday w = BWeekday.make(i);
            buf.append(w.getDisplayTag(cx));
            criteria = true;
        }
        i = getWeek();
        if (i >= 0) {
            if (criteria) buf.append(", ");
            // The week value indexes weekOfMonDisplayNames directly, so the values 6 to 9 show the
            // "till end" labels.
            buf.append(weekOfMonDisplayNames[i]);
            criteria = true;
        } else if (criteria) {
            // Only a weekday is set here, so the missing week is spelled out as every week; with
            // nothing set before it, nothing is added.
            buf.append(", ").append(l.get("week.everyWeek"));
        }
        i = getMonth();
        if (i >= 0) {
            if (criteria) buf.append(", ");
            // The values 12 and 13 fall outside the twelve calendar months and are shown as odd
            // and even months instead of going through BMonth.
            if (i == 12) buf.append("Odd Months");
            else if (i == 13) buf.append("Even Months");
            else {
                BMonth m = BMonth.make(i);
                buf.append(m.getDisplayTag(cx));
            }
            criteria = true;
        } else if (criteria) {
            buf.append(", ").append(l.get("month.everyMonth"));
        }


        // Reached when all three getters return -1, including whenever the composite itself is
        // always effective.
        if (!criteria) buf.append("Every Day");
        return buf.toString();
    }

    // Index 0 is any week, 1 to 5 count from the start of the month and 6 to 9 count back from its
    // end.
    private static String[] weekOfMonDisplayNames = new String[]{
            "Any Week",
            "Days 1-7",
            "Days 8-14",
            "Days 15-21",
            "Days 22-28",
            "Days after 28th",
            "1-7 days till end",
            "8-14 days till end",
            "15-21 days till end",
            "22-28 days till end"
    };

    public int getMonth() {
        return getField(getMonths());
    }

    public int getWeek() {
        return getField(getWeeksOfMonth());
    }

    public int getWeekday() {
        return getField(getWeekdays());
    }

    public void setMonth(int val) {
        // Clearing first removes any earlier selection, so after each call the sub-schedule holds
        // at most the one new value.
        getMonths().clear();
        if (val == -1) {
            getMonths().setAlwaysEffective(true);
        } else {
            getMonths().setAlwaysEffective(false);
            getMonths().add(val);
        }
    }

    public void setWeek(int val) {
        getWeeksOfMonth().clear();
        if (val == -1) {
            getWeeksOfMonth().setAlwaysEffective(true);
        } else {
            getWeeksOfMonth().setAlwaysEffective(false);
            getWeeksOfMonth().add(val);
        }
    }

    public void setWeekday(int val) {
        getWeekdays().clear();
        if (val == -1) {
            getWeekdays().setAlwaysEffective(true);
        } else {
            getWeekdays().setAlwaysEffective(false);
            getWeekdays().add(val);
        }
    }

    protected int getField(BEnumSetSchedule sch) {
        // When the whole composite is always effective, every getter reports -1 regardless of what
        // the sub-schedules hold.
        if (getAlwaysEffective())
            return -1;

        // The default sub-schedules are single-selection, so first() normally returns the only
        // selected value.
        return sch.isAlwaysEffective() ? -1 : sch.first();
    }
}
