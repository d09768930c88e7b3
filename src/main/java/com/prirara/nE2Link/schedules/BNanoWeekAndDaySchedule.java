/*
 * Describes a day pattern as three child enum-set schedules (month, week of month, weekday), each
 * holding one chosen value or marked always-effective to mean "every". The constructor and the
 * setMonth/setWeek/setWeekday setters write those children, and the matching getters read them
 * back through getField as a code, or -1 for "every". started adds a range facet to each child's
 * "set" slot when one is missing. nextEvent uses the date that ScheduleUtils computes, and falls
 * back to the composite evaluation when that date equals the input. toString turns the three codes
 * into a comma-separated label.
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
        @NiagaraProperty(
                name = "union",
                type = "boolean",
                defaultValue = "false",
                flags = 268435457
        ),
        @NiagaraProperty(
                name = "months",
                type = "BMonthSchedule",
                defaultValue = "(new BMonthSchedule()).initEffectiveWhenEmpty(true).initSingleSelection(true)"
        ),
        @NiagaraProperty(
                name = "weeksOfMonth",
                type = "BNanoWeekOfMonthSchedule",
                defaultValue = "(new BNanoWeekOfMonthSchedule()).initEffectiveWhenEmpty(true).initSingleSelection(true)"
        ),
        @NiagaraProperty(
                name = "weekdays",
                type = "BWeekdaySchedule",
                defaultValue = "(new BWeekdaySchedule()).initEffectiveWhenEmpty(true).initSingleSelection(true)"
        )
})
public class BNanoWeekAndDaySchedule extends BCompositeSchedule implements ISpecialEvent {
    //region Property "union"

    public static final Property union = newProperty(268435457, false, null);

    public boolean getUnion() {
        return getBoolean(union);
    }

    public void setUnion(boolean v) {
        setBoolean(union, v, null);
    }

    //endregion Property "union"
    //region Property "months"

    public static final Property months = newProperty(0,
            new BMonthSchedule().initEffectiveWhenEmpty(true).initSingleSelection(true), null);

    public BMonthSchedule getMonths() {
        return (BMonthSchedule) get(months);
    }

    public void setMonths(BMonthSchedule v) {
        set(months, v, null);
    }

    //endregion Property "months"
    //region Property "weeksOfMonth"

    public static final Property weeksOfMonth = newProperty(0,
            new BNanoWeekOfMonthSchedule().initEffectiveWhenEmpty(true).initSingleSelection(true), null);

    public BNanoWeekOfMonthSchedule getWeeksOfMonth() {
        return (BNanoWeekOfMonthSchedule) get(weeksOfMonth);
    }

    public void setWeeksOfMonth(BNanoWeekOfMonthSchedule v) {
        set(weeksOfMonth, v, null);
    }

    //endregion Property "weeksOfMonth"
    //region Property "weekdays"

    public static final Property weekdays = newProperty(0,
            new BWeekdaySchedule().initEffectiveWhenEmpty(true).initSingleSelection(true), null);

    public BWeekdaySchedule getWeekdays() {
        return (BWeekdaySchedule) get(weekdays);
    }

    public void setWeekdays(BWeekdaySchedule v) {
        set(weekdays, v, null);
    }

    //endregion Property "weekdays"
    //region Type

    @Override
    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BNanoWeekAndDaySchedule.class);
    //endregion Type

    // Constructors**
    public BNanoWeekAndDaySchedule() {
    }

    // A negative dayOfWeek or a null argument leaves that child at its default. The month value is
    // shifted down by one, so a value of 1 is stored as index 0, which matches the 0..11 codes
    // used by setMonth.
    public BNanoWeekAndDaySchedule(int dayOfWeek, WeekOfMonth weekOfMonth, Month startMonthOfYear) {
        if (dayOfWeek >= 0) {
            setWeekday(dayOfWeek);
        }
        if (weekOfMonth != null) {
            setWeek(weekOfMonth.getValue());
        }
        if (startMonthOfYear != null) {
            setMonth(startMonthOfYear.getValue() - 1);
        }
    }

    // ## General significant logic fragment //#region
// override of BCompositeSchedule
    @Override
    public void started() {
        // Any exception is printed and swallowed, so a failure on one child skips the facet setup
        // of the children after it while startup carries on.
        try {
            super.started();

            // A range facet is written only when none exists, so a range already stored on the
            // slot is kept. The same check repeats for the other two children.
            if (getMonths().getSlotFacets(getMonths().getSlot("set")).getFacet("range") == null) {
                getMonths().setFacets(getMonths().getSlot("set"),
                    BFacets.make("range", BEnumRange.make(NanoScheduleUtil.months))
                );
            }
            if (getWeeksOfMonth().getSlotFacets(getWeeksOfMonth().getSlot("set")).getFacet("range") == null) {
                getWeeksOfMonth().setFacets(getWeeksOfMonth().getSlot("set"),
                    BFacets.make("range", BEnumRange.make(NanoScheduleUtil.weeksOfMonth))
                );
            }
            if (getWeekdays().getSlotFacets(getWeekdays().getSlot("set")).getFacet("range") == null) {
                getWeekdays().setFacets(getWeekdays().getSlot("set"),
                    BFacets.make("range", BEnumRange.make(NanoScheduleUtil.weekdays))
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public BAbsTime nearestRelevantDay(BAbsTime after) {
        // The date comes from ScheduleUtils. It is rebuilt from year, month and day only, so any
        // time of day is dropped. LocalDate months run 1..12 and BMonth is zero-based, so March
        // (3) becomes BMonth.make(2).
        LocalDate localDate = ScheduleUtils.getStartDateWeekAndDay(after, this);
        BAbsTime nextEvent = BAbsTime.make(localDate.getYear(), BMonth.make(localDate.getMonthValue() - 1), localDate.getDayOfMonth());
        return nextEvent;
    }

    @Override
    public BAbsTime nextEvent(BAbsTime after) {
        BAbsTime nextEvent = nearestRelevantDay(after);
        // When the computed day equals the input time, the composite's own nextEvent decides
        // instead.
        if (nextEvent.equals(after)) {
            nextEvent = super.nextEvent(after);
        }
        return nextEvent;
    }

    //#endregion

    @Override
    public String toString(Context cx) {
        // The lexicon of BAbstractSchedule supplies the "every week" and "every month" texts. The
        // criteria flag tracks whether anything has been written yet, so a separator goes only
        // between parts.
        Lexicon l = Lexicon.make(BAbstractSchedule.class);
        boolean criteria = false;
        StringBuffer buf = new StringBuffer("");
        int i = getWeekday();
        if (i >= 0) {
            BWeekday w = BWeekday.make(i);
            buf.append(w.getDisplayTag(cx));
            criteria = true;
        }
        i = getWeek();
        // A week code must be 0..9 to index the ten display names. The "every week" text is added
        // only after a weekday, so codes -1, 1, -1 give "<Monday tag>, Days 1-7, <every month
        // text>".
        if (i >= 0) {
            if (criteria) {
                buf.append(", ");
            }
            buf.append(weekOfMonDisplayNames[i]);
            criteria = true;
        } else {
            if (criteria) {
                buf.append(", ").append(l.get("week.everyWeek"));

            }
        }
        i = getMonth();
        if (i >= 0) {
            if (criteria) {
                buf.append(", ");
            }
            // Codes 12 and 13 are the odd and even month groups and are not passed to BMonth.make.
            if (i == 12) {
                buf.append("Odd Months");
            } else if (i == 13) {
                buf.append("Even Months");
            } else {
                BMonth m = BMonth.make(i);
                buf.append(m.getDisplayTag(cx));
            }
            criteria = true;
        } else {
            if (criteria) {
                buf.append(", ").append(l.get("month.everyMonth"));
            }
        }

        // Reached only when all three codes are -1.
        if (criteria == false)
            buf.append("Every Day");

        return buf.toString();
    }

    // Each position matches a week code returned by getWeek, for example index 6 for 1-7 days
    // before the end of the month.
    private static String[] weekOfMonDisplayNames = {"Any Week", "Days 1-7", "Days 8-14", "Days 15-21", "Days 22-28", "Days after 28th",
        "1-7 days till end", "8-14 days till end", "15-21 days till end", "22-28 days till end",};

    //Get accessor for an individual view, an implementation detail
    // -1 for everything
    // 0..11 for months, 12 for odd months, 13 for even months
    public int getMonth() {
        return getField(getMonths());
    }

    // this will be:
    // -1 for all weeks or
    // 0: any week, 1: days 1-7, 2: 8-14, 3: 15-21, 4: 22-28, 5: after 28th.
    // 6: 1-7 days till end of month, 7: 8-14 days till end, 8: 15-21, 9: 22-28.
    public int getWeek() {
        return getField(getWeeksOfMonth());
    }

    //0:Sunday, 1:Monday, 6:Saturday
    public int getWeekday() {
        return getField(getWeekdays());
    }

    // set accessors
    //-1 for everything
    public void setMonth(int val) {
        // Clearing first leaves at most the new value in the set. For example, setMonth(4) clears,
        // turns always-effective off and adds 4, so getMonth then returns 4. With -1 nothing is
        // added and the child becomes always-effective.
        getMonths().clear();
        if (val == -1) {
            getMonths().setAlwaysEffective(true);
        } else {
            getMonths().setAlwaysEffective(false);
            getMonths().add(val); // month enums represent themselves.. congruent to enum
        }
    }

    // -1 for everything
    public void setWeek(int val) {
        // Same clear-then-set pattern as setMonth, with -1 meaning all weeks.
        getWeeksOfMonth().clear();
        if (val == -1) {
            getWeeksOfMonth().setAlwaysEffective(true);
        } else {
            getWeeksOfMonth().setAlwaysEffective(false);
            getWeeksOfMonth().add(val);
        }
    }

    // 0:Sunday, 1:Monday, 2:Tuesday, 3:Wednesday, 4:Thursday, 5:Friday, 6:Saturday
    public void setWeekday(int val) {
        // Same clear-then-set pattern, with -1 meaning every weekday.
        getWeekdays().clear();
        if (val == -1) {
            getWeekdays().setAlwaysEffective(true);
        } else {
            getWeekdays().setAlwaysEffective(false);
            getWeekdays().add(val);
        }
    }

    // -1 when this schedule or the given field is always effective, else the first selected value
    protected int getField(BEnumSetSchedule sch) {
        // When the composite itself is always effective, every field reports -1 whatever its child
        // holds.
        if (getAlwaysEffective()) {
            return -1;
        }
        return sch.isAlwaysEffective() ? -1 : sch.first();
    }
}
