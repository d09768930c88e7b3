/*
 * Describes a special event that holds between two date patterns, a start and an end, each kept in
 * a BNanoDateSchedule slot. A bound whose month is -1, or whose text is Every Day, is treated as
 * open: an open start reads as Always and an open end as Future. isEffective tests one moment
 * against the bounds. nextEvent asks each bound for its next occurrence after a moment and
 * combines the two answers into the first moment the range is in force, or null.
 * nearestRelevantDay returns that same answer.
 */
package com.prirara.nE2Link.schedules;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.schedule.BAbstractSchedule;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

@NiagaraType
@NiagaraProperties({
        @NiagaraProperty(
                name = "start",
                type = "BNanoDateSchedule",
                defaultValue = "new BNanoDateSchedule()"
        ),
        @NiagaraProperty(
                name = "end",
                type = "BNanoDateSchedule",
                defaultValue = "new BNanoDateSchedule()"
        )
})
public class BNanoDateRangeSchedule
        extends BAbstractSchedule
        implements ISpecialEvent{
    /*+ ------------ BEGIN GENERATED CODE ------------ +*/

    ////////////////////////////////////////////////////////////////
    // Property "start"
    ////////////////////////////////////////////////////////////////

    /**
     * Slot for the {@code start} property.
     * @see #getStart
     * @see #setStart
     */
    public static final Property start = newProperty(0, new BNanoDateSchedule(), null);

    /**
     * Get the {@code start} property.
     * @see #start
     */
    public BNanoDateSchedule getStart() { return (BNanoDateSchedule)get(start); }

    /**
     * Set the {@code start} property.
     * @see #start
     */
    public void setStart(BNanoDateSchedule v) { set(start, v, null); }

    ////////////////////////////////////////////////////////////////
    // Property "end"
    ////////////////////////////////////////////////////////////////

    /**
     * Slot for the {@code end} property.
     * @see #getEnd
     * @see #setEnd
     */
    public static final Property end = newProperty(0, new BNanoDateSchedule(), null);

    /**
     * Get the {@code end} property.
     * @see #end
     */
    public BNanoDateSchedule getEnd() { return (BNanoDateSchedule)get(end); }

    /**
     * Set the {@code end} property.
     * @see #end
     */
    public void setEnd(BNanoDateSchedule v) { set(end, v, null); }

    //region Type

    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BNanoDateRangeSchedule.class);

    /*+ ------------ END GENERATED CODE ------------ +*/

// region Constructor
    public BNanoDateRangeSchedule()
    {}



    // Both bounds are stored through the slot setters rather than in fields.
    public BNanoDateRangeSchedule(BNanoDateSchedule start, BNanoDateSchedule end)
    {
        setStart(start);
        setEnd(end);
    }

    // endregion

    //region Methods

    public boolean isEffective(BAbsTime t)
    {
        // An always-effective flag short-circuits every bound check.
        if (getAlwaysEffective())  return true;


        BNanoDateSchedule start = getStart();
        BNanoDateSchedule end = getEnd();
        // open start ("Always"): effective up to the end date
        if(start.getMonth() == -1){
            // Only the end's year, month and day are checked, so any time on the end day still
            // counts.
            if(t.getYear() > end.getYear()) return false;
            if(t.getYear() == end.getYear()){
                // The bound's month is zero-based while getMonthOfYear is one-based, hence the +1;
                // e.g. end 15 March 2024 (month 2) against 20 March 2024 gives 3 == 2 + 1 and day
                // 20 > 15, so false.
                if(t.getMonth().getMonthOfYear() > end.getMonth() + 1) return false;
                if(t.getMonth().getMonthOfYear() == end.getMonth() + 1) if(t.getDay() > end.getDay()) return false;
                return true;
            }

            return true;
        }

        // open end ("Future"): effective from the start date on
        if(end.getMonth() == -1){
            // Mirrors the open-start case: a date before the start's year, month or day fails, and
            // every later date passes.
            if(t.getYear() < start.getYear()) return false;
            if(t.getYear() == start.getYear()){
                if(t.getMonth().getMonthOfYear() < start.getMonth() + 1) return false;
                if(t.getMonth().getMonthOfYear() == start.getMonth() + 1) if(t.getDay() < start.getDay()) return false;
                return true;
            }

            return true;
        }





        // With both bounds set, the moment is effective when the start compares at or before t and
        // the end compares at or after t.
        int strTo = start.compareTo(t);
        int endTo = end.compareTo(t);
        if(strTo<=0 && endTo >=0){
            return true;
        }
        return false;
    }

    public BAbsTime nextEvent(BAbsTime after)
    {
        // Each bound's nextEvent gives a midnight date not before after, or null when that bound
        // never matches again.
        BAbsTime startNext = getStart().nextEvent(after);
        BAbsTime endNext = getEnd().nextEvent(after);


        // With no start ahead, the range counts as already running, so after is returned while an
        // end occurrence remains.
        if(startNext == null){
            if(endNext == null || endNext.isBefore(after)){
                return null;
            }else {
                return after;
            }

        }else if(endNext == null){
            // A start ahead but no end ahead yields no event.
            return null;

        }

        // When start and end fall on the same date, that date is the event.
        if(endNext.equals(startNext)){
            return endNext;
        }
        // Open ranges are recognised from the text built by toString(Context), where an
        // unconstrained bound reads Always or Future; the part before the first hyphen is the
        // start.
        if(this.toString().split("-")[0].contains("Always")){
            if(endNext.isBefore(after)){
                return null;
            }else{
                return after;
            }
        }
        // An open end yields the next start, or after itself once the start has passed.
        if(this.toString().split("-")[1].contains("Future")){
            if(after.isBefore(startNext)){
                return startNext;
            }else{
                return after;
            }
        }
        // e.g. next start 1 May and next end 10 May with after on 20 April gives 1 May; a next end
        // earlier than the next start means the range is already in force at after, so after is
        // returned.
        if(startNext.isBefore(endNext) ){
            if(after.isBefore(startNext)){
                return startNext;
            }else if(endNext.isBefore(after)){
                return null;
            }else{
                return after;
            }
        }else{
            if(endNext.isBefore(after)){
                if(startNext.isBefore(after)){
                    return null;
                }
                return startNext;
            }else{
                return after;
            }
        }

    }

    @Override
    public BAbsTime nearestRelevantDay(BAbsTime after) {
        return nextEvent(after);
    }


    /**
     * Descriptive string.
     */
    @Override
    public String toString(Context cx)
    {
        // Each bound prints its criteria string; a bound with no criteria prints Every Day and is
        // renamed Always or Future, the words nextEvent searches for.
        String s;

        s = getStart().toString(cx);
        if(s.equals("Every Day"))  s="Always";

        String e;
        e = getEnd().toString(cx);
        if(e.equals("Every Day"))  e = "Future";
        Lexicon.make(BAbstractSchedule.class);
        return s + " - " + e;
    }

    //endregion Methods

}
