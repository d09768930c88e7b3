/*
 * Exposes five asynchronous log-dump actions, each taking a BLogFilter, and turns every invocation
 * into a raised BLogFetchNotification built from that filter. Before an action runs,
 * getActionParameterDefault fills in the offered filter. For each of the five actions it sets the
 * controller ord from the device extension's handle, and for the time-window actions it computes
 * start and end times, hiding those fields where the window is fixed. Times are computed in local
 * time and then moved by sameTimeAsUTC to the same wall-clock reading in UTC. getDisplayName gives
 * two of the actions names from the shared LEX lexicon.
 */
package com.prirara.nE2Link;

import com.prirara.nE2Link.jobs.BLogFilter;
import com.prirara.nE2Link.notifications.BLogFetchNotification;

import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

/**
 * This class models a log service whose actions raise log fetch notifications.
 *
 */
@NiagaraType
@NiagaraActions({
        // All five actions share one shape: a BLogFilter argument that defaults to a new instance
        // and is flagged ASYNC, and the static Action fields below repeat the same flags and
        // default.
        @NiagaraAction(
                name = "dumpLog",
                parameterType = "BLogFilter",
                defaultValue = "new BLogFilter()",
                flags = Flags.ASYNC
        ),
        @NiagaraAction(
                name = "dumpLogForDateRange",
                parameterType = "BLogFilter",
                defaultValue = "new BLogFilter()",
                flags = Flags.ASYNC
        ),
        @NiagaraAction(
                name = "dumpLogForLast24h",
                parameterType = "BLogFilter",
                defaultValue = "new BLogFilter()",
                flags = Flags.ASYNC
        ),
        @NiagaraAction(
                name = "dumpLogForToday",
                parameterType = "BLogFilter",
                defaultValue = "new BLogFilter()",
                flags = Flags.ASYNC
        ),
        @NiagaraAction(
                name = "dumpLogForLast7Days",
                parameterType = "BLogFilter",
                defaultValue = "new BLogFilter()",
                flags = Flags.ASYNC
        )
})
public class BNanoLogService extends BNanoBaseComponent {

////////////////////////////////////////////////////////////////
// Action "dumpLog"
////////////////////////////////////////////////////////////////

    /**
     * Slot for the {@code dumpLog} action.
     *
     * @see com.prirara.nE2Link.BNanoLogService#dumpLog(BLogFilter parameter)
     */
    public static final Action dumpLog = newAction(Flags
            .ASYNC, new BLogFilter(), null);

    /**
     * Invoke the {@code dumpLog} action.
     *
     * @see com.prirara.nE2Link.BNanoLogService#dumpLog
     */
    public void dumpLog(BLogFilter parameter) {
        // Routes through invoke, so the framework dispatches to doDumpLog rather than this method
        // calling the handler directly; no caller context is passed.
        invoke(dumpLog, parameter, null);
    }

////////////////////////////////////////////////////////////////
// Action "dumpLogForDateRange"
////////////////////////////////////////////////////////////////

    /**
     * Slot for the {@code dumpLogForDateRange} action.
     * @see com.prirara.nE2Link.BNanoLogService#dumpLogForDateRange(BLogFilter parameter)
     */
    public static final Action dumpLogForDateRange =
            newAction(Flags.ASYNC, new BLogFilter(), null);

    /**
     * Invoke the {@code dumpLogForDateRange} action.
     *
     * @see com.prirara.nE2Link.BNanoLogService#dumpLogForDateRange
     */
    public void dumpLogForDateRange(BLogFilter parameter) {
        invoke(dumpLogForDateRange, parameter, null);
    }

////////////////////////////////////////////////////////////////
// Action "dumpLogForLast24h"
////////////////////////////////////////////////////////////////

    /**
     * Slot for the {@code dumpLogForLast24h} action.
     * @see com.prirara.nE2Link.BNanoLogService#dumpLogForLast24h(BLogFilter parameter)
     */
    public static final Action dumpLogForLast24h =
            newAction(Flags.ASYNC, new BLogFilter(), null);

    /**
     * Invoke the {@code dumpLogForLast24h} action.
     *
     * @see com.prirara.nE2Link.BNanoLogService#dumpLogForLast24h
     */
    public void dumpLogForLast24h(BLogFilter parameter) {
        invoke(dumpLogForLast24h, parameter, null);
    }

////////////////////////////////////////////////////////////////
// Action "dumpLogForToday"
////////////////////////////////////////////////////////////////

    /**
     * Slot for the {@code dumpLogForToday} action.
     * @see com.prirara.nE2Link.BNanoLogService#dumpLogForToday(BLogFilter parameter)
     */
    public static final Action dumpLogForToday =
            newAction(Flags.ASYNC, new BLogFilter(), null);

    /**
     * Invoke the {@code dumpLogForToday} action.
     *
     * @see com.prirara.nE2Link.BNanoLogService#dumpLogForToday
     */
    public void dumpLogForToday(BLogFilter parameter) {
        invoke(dumpLogForToday, parameter, null);
    }

////////////////////////////////////////////////////////////////
// Action "dumpLogForLast7Days"
////////////////////////////////////////////////////////////////

    /**
     * Slot for the {@code dumpLogForLast7Days} action.
     *
     * @see com.prirara.nE2Link.BNanoLogService#dumpLogForLast7Days(BLogFilter parameter)
     */
    public static final Action dumpLogForLast7Days =
            newAction(Flags.ASYNC, new BLogFilter(), null);

    /**
     * Invoke the {@code dumpLogForLast7Days} action.
     *
     * @see com.prirara.nE2Link.BNanoLogService#dumpLogForLast7Days
     */
    public void dumpLogForLast7Days(BLogFilter parameter) {
        invoke(dumpLogForLast7Days, parameter, null);
    }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

    /**
     * Get the {@code Type} for this component.
     */
    @Override
    public Type getType() {
        return TYPE;
    }

    /**
     * The {@code Type} for this component.
     *
     * @see javax.baja.sys.Type
     */
    public static final Type TYPE = Sys.loadType(BNanoLogService.class);

    // Supplies the filter offered before an action runs; each of the five log actions gets a
    // filter aimed at this device's controller, and any other action gets the inherited default
    // untouched.
    @Override
    public BValue getActionParameterDefault(Action action) {
        // The casts below rely on each log action's declared default being a BLogFilter, as given
        // in its newAction call.
        BValue filter = super.getActionParameterDefault(action);
        // Plain dump: the time fields are hidden but not set, so the filter keeps whatever start
        // and end times its own defaults carry.
        if (action.equals(dumpLog)) {
            ((BLogFilter) filter).setControllerOrd(getNe2DeviceExt().getHandleOrd());
            ((BLogFilter) filter).setFlags(
                    BLogFilter.startTime,
                    (((BLogFilter) filter).getFlags(BLogFilter.startTime) | Flags.HIDDEN)
            );
            ((BLogFilter) filter).setFlags(
                    BLogFilter.endTime,
                    (((BLogFilter) filter).getFlags(BLogFilter.endTime) | Flags.HIDDEN)
            );
        }
        else if (action.equals(dumpLogForDateRange)) {
            ((BLogFilter) filter).setControllerOrd(getNe2DeviceExt().getHandleOrd());
            // Date range: the default window runs from the same time yesterday up to now, as for
            // last 24h, but the time fields stay visible so the user can change them before
            // invoking.
            BAbsTime endTime = BAbsTime.now();
            // The shift to UTC happens before startTime is derived, so both ends come from the
            // same converted value.
            endTime = sameTimeAsUTC(endTime);
            // prevDay steps back one calendar day, so an end of 14:30 gives a start of 14:30 on
            // the previous day.
            BAbsTime startTime = endTime.prevDay();
            ((BLogFilter) filter).setEndTime(endTime);
            ((BLogFilter) filter).setStartTime(startTime);
        }
        else if (action.equals(dumpLogForLast24h)) {
            ((BLogFilter) filter).setControllerOrd(getNe2DeviceExt().getHandleOrd());
            ((BLogFilter) filter).setFlags(
                    BLogFilter.startTime,
                    (((BLogFilter) filter).getFlags(BLogFilter.startTime) | Flags.HIDDEN)
            );
            ((BLogFilter) filter).setFlags(
                    BLogFilter.endTime,
                    (((BLogFilter) filter).getFlags(BLogFilter.endTime) | Flags.HIDDEN)
            );
            // Same window as the date-range default, but the fields are hidden here, so the user
            // cannot change it.
            BAbsTime endTime = BAbsTime.now();
            endTime = sameTimeAsUTC(endTime);
            BAbsTime startTime = endTime.prevDay();
            ((BLogFilter) filter).setEndTime(endTime);
            ((BLogFilter) filter).setStartTime(startTime);
        }
        else if (action.equals(dumpLogForToday)) {
            ((BLogFilter) filter).setControllerOrd(getNe2DeviceExt().getHandleOrd());
            ((BLogFilter) filter).setFlags(
                    BLogFilter.startTime,
                    (((BLogFilter) filter).getFlags(BLogFilter.startTime) | Flags.HIDDEN)
            );
            ((BLogFilter) filter).setFlags(
                    BLogFilter.endTime,
                    (((BLogFilter) filter).getFlags(BLogFilter.endTime) | Flags.HIDDEN)
            );
            // Today: the end is the last millisecond of the current local date, 23:59:59.999.
            BAbsTime endTime = BAbsTime.now().timeOfDay(23, 59, 59, 999);
            endTime = sameTimeAsUTC(endTime);
            // Start is midnight of the same date, taken after the UTC shift so it falls on the
            // date the end shows; the window spans one day less one millisecond.
            BAbsTime startTime = endTime.timeOfDay(0, 0, 0, 0);
            ((BLogFilter) filter).setEndTime(endTime);
            ((BLogFilter) filter).setStartTime(startTime);
        }
        else if (action.equals(dumpLogForLast7Days)) {
            ((BLogFilter) filter).setControllerOrd(getNe2DeviceExt().getHandleOrd());
            ((BLogFilter) filter).setFlags(
                    BLogFilter.startTime,
                    (((BLogFilter) filter).getFlags(BLogFilter.startTime) | Flags.HIDDEN)
            );
            ((BLogFilter) filter).setFlags(
                    BLogFilter.endTime,
                    (((BLogFilter) filter).getFlags(BLogFilter.endTime) | Flags.HIDDEN)
            );
            // Next local midnight, which is the end of today: with today as day D, the end is
            // 00:00 of day D+1.
            BAbsTime endTime = BAbsTime.now().nextDay().timeOfDay(0, 0, 0, 0);
            endTime = sameTimeAsUTC(endTime);
            // Seven days back from that gives 00:00 of day D-6, so the window covers today and the
            // six days before it.
            BAbsTime startTime = endTime.subtract(BRelTime.makeDays(7));
            ((BLogFilter) filter).setEndTime(endTime);
            ((BLogFilter) filter).setStartTime(startTime);
        }

        return filter;
    }

    // Only the two fixed-period actions get names from the lexicon; if a key has no value, the
    // inherited display name is used as the fallback.
    @Override
    public String getDisplayName(Slot slot, Context cx) {
        if (slot.equals(dumpLogForLast24h)) {
            return LEX.get("LogService.dumpLogForLast24h", super.getDisplayName(slot, cx));
        }
        else if (slot.equals(dumpLogForLast7Days)) {
            return LEX.get("LogService.dumpLogForLast7Days", super.getDisplayName(slot, cx));
        }
        else {
            return super.getDisplayName(slot, cx);
        }
    }

    // Same wall-clock time, expressed in UTC.
    private BAbsTime sameTimeAsUTC(BAbsTime absTime) {
        // toUtcTime gives the same instant in UTC, and adding the offset the source zone reports
        // for that instant restores its wall-clock fields. For local 10:00 at UTC+2, the instant
        // is 08:00 UTC and adding 2 hours gives 10:00 UTC; at UTC-5, 15:00 UTC plus -5 hours also
        // gives 10:00 UTC.
        return absTime.toUtcTime().add(
                BRelTime.make(absTime.getTimeZone().getCurrentUtcOffset(absTime.getMillis()))
        );
    }

    // Handler for dumpLog, reached through invoke: it builds a log fetch notification from the
    // filter as passed and raises it under the caller's context. The four handlers below do the
    // same for their own actions.
    public void doDumpLog(BLogFilter filter, Context context) {
        BLogFetchNotification delay = BLogFetchNotification.make(filter);
        delay.raise(context);

    }

    public void doDumpLogForDateRange(BLogFilter filter, Context context) {
        BLogFetchNotification delay = BLogFetchNotification.make(filter);
        delay.raise(context);
    }

    public void doDumpLogForLast24h(BLogFilter filter, Context context) {
        BLogFetchNotification delay = BLogFetchNotification.make(filter);
        delay.raise(context);
    }

    public void doDumpLogForToday(BLogFilter filter, Context context) {
        BLogFetchNotification delay = BLogFetchNotification.make(filter);
        delay.raise(context);
    }

    // Like the other handlers, it uses the filter as given, so the window an action chose reaches
    // the notification only through the filter's start and end times.
    public void doDumpLogForLast7Days(BLogFilter filter, Context context) {
        BLogFetchNotification delay = BLogFetchNotification.make(filter);
        delay.raise(context);
    }

    // Lexicon for this class, read by getDisplayName; it is static and shared by all instances.
    protected static Lexicon LEX = Lexicon.make(BNanoLogService.class);
}
