package com.prirara.ifnetclient.model.scheduleLogic;

import com.prirara.ifnetclient.utils.OutObject;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Static helper methods extending the {@link IrregularDays} and {@link ISchedule} implementations.
 */
public class ScheduleDailyExtension  {

	/**
	 * Keyed by schedule instance, so the equals and hashCode of ISchedule decide lookups. The map
	 * is static, shared by all callers, and has no locking.
	 */
	static HashMap<ISchedule, List<ScheduleEvent>> AllEvents = new HashMap<ISchedule, List<ScheduleEvent>>();

    /**
     * @return Days between given moments on which given schedule is relevant
     */
    public static LocalDateTime[] ActiveDays(DaysFromCalendar  self, LocalDateTime since, LocalDateTime until)
    {
    	List<LocalDateTime> allActiveDays = new ArrayList<LocalDateTime>();

        // One nearest-day query is made per one-day step from since up to, but excluding, until.
        while (since.isBefore(until))
        {
            OutObject<LocalDateTime> nearestOccurence = new OutObject<LocalDateTime>();

            self.NearestRelevantDay(since, nearestOccurence);

			if (nearestOccurence.outArgValue != null) {

				allActiveDays.add(nearestOccurence.outArgValue);

			}

            since = since.plus(Duration.ofDays(1));

        }

        return allActiveDays.toArray(new LocalDateTime[0]);
	}

	/**
     * Retrieves list of {@link ScheduleEvent}s of given schedule
     * The schedule instance is used as a key to the events table
     */
    public static List<ScheduleEvent> Events(ISchedule self)
	{
		// Registers an empty list on first access, so the returned list is the stored one.
		if (!AllEvents.keySet().contains(self)) {

			AllEvents.put(self, new ArrayList<ScheduleEvent>());

		}

		return AllEvents.get(self);
	}

    /**
     * Sets name and priority of given schedule and clears its events
     */
    public static ISchedule Adjust(String withName, byte withPriority, ISchedule original)
     {
		return Adjust(withName, withPriority, original, null);
    }

    /**
     * Sets name, priority and events of given schedule
     */
    public static ISchedule Adjust(String withName, byte withPriority, ISchedule original, ScheduleEvent[] withEvents){
    	ScheduleStaticMethods.Modify(original, withName, withPriority);

		// Arrays.asList gives a fixed-size list backed by the array. Adding to or removing from it
		// throws.
		List<ScheduleEvent> events = withEvents == null ? new ArrayList<ScheduleEvent>() : Arrays.asList(withEvents);

		if (AllEvents.keySet().contains(original)) {

			AllEvents.replace(original, events);

		}

		else {

			AllEvents.put(original, events);

		}

    	return original;
	}

	/**
     * Answers the question if there is a relevant day no earlier than given moment
     */
    public static boolean NearestMatchingDay(ExceptionalDays  relevance, LocalDateTime noEarlierThan)
    {
        OutObject<LocalDateTime> nearestOccurence = new OutObject<LocalDateTime>();

        return relevance.NearestRelevantDay(noEarlierThan, nearestOccurence);
    }

    /**
     * Answers question if schedule will occur in the future for given day of week and week of month
     */
    public static boolean DoesMatchFuture(LocalDateTime deviceTime, DayOfWeek dayOfWeek, WeekOfMonth week, Month month)
    {
        return IsToHappenInTheFuture (deviceTime, ExceptionalDays.DayAndWeek(dayOfWeek, week, month));
    }

    /**
     * Answers question if schedule will occur in the future for given date pattern
     */
    public static boolean DoesMatchFuture(LocalDateTime deviceTime, DayOfWeek dayOfWeek, DayOfMonth dayOfMonth, Month month, short year)
    {
        return IsToHappenInTheFuture(deviceTime, ExceptionalDays.DatePattern(dayOfWeek, dayOfMonth, month, year));
    }


    /**
     * Answers question if schedule will occur in the future for given range
     */
    public static boolean DoesMatchFuture(LocalDateTime deviceTime, DayOfMonth startDayOfMonth, Month startMonth, short startYear, DayOfMonth endDayOfMonth, Month endMonth, short endYear)
    {
        return IsToHappenInTheFuture(deviceTime, ExceptionalDays.DateRange(startDayOfMonth, startMonth, startYear, endDayOfMonth, endMonth, endYear));
    }


    /**
     * Answers question if schedule will occur in the future before given end day
     */
    public static boolean DoesMatchFutureUntil(LocalDateTime deviceTime, DayOfMonth endDayOfMonth, Month endMonth, short endYear)
    {
        // The start fields are Any with year 65535, so only the end bound constrains the range.
        return IsToHappenInTheFuture(deviceTime, ExceptionalDays.DateRange(DayOfMonth.Any, Month.Any, 65535, endDayOfMonth, endMonth, endYear));
    }


    /**
     * Answers question if given match will be active since given day
     */
    public static boolean DoesMatchFutureSince(LocalDateTime deviceTime, DayOfMonth startDayOfMonth, Month startMonth, short startYear)
    {
        // The end fields are Any with year 65535, so only the start bound constrains the range.
        return IsToHappenInTheFuture(deviceTime, ExceptionalDays.DateRange(startDayOfMonth, startMonth, startYear, DayOfMonth.Any, Month.Any, 65535));
    }


    static boolean IsToHappenInTheFuture(LocalDateTime deviceTime, ExceptionalDays irregularDay)
    {
        return ScheduleDailyExtension.NearestMatchingDay(irregularDay, deviceTime);
    }

}
