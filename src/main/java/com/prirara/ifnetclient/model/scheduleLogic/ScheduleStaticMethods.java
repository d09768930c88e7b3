/*
 * Static helpers that take the schedule as their first argument. The Duration overloads of All and
 * RelevantDays turn the period into an end time and delegate to the LocalDateTime versions.
 * RelevantDays builds on All and keeps each distinct event start once, in the order All returns
 * them. Modify sets the name and priority of a schedule that is an ExceptionalDays or a
 * DaysFromCalendar.
 */
package com.prirara.ifnetclient.model.scheduleLogic;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers operating on ISchedule instances
 */
public class ScheduleStaticMethods {


	/**
	 * The schedule should produce it's Value for this moment
	 */
	public static ScheduleEvent Current(ISchedule self) {
		return null;
	}

	/**
	 * The first occurence after Now.
	 */
	public static ScheduleEvent Next(ISchedule self) {
		return null;
	}

	public static ScheduleEvent[] All(final ISchedule self, final LocalDateTime since, final LocalDateTime noLaterThan) {
		return new ScheduleEvent[] {};
	}

	/**
	 * The end is since plus the duration, so a period of two days from midnight ends at midnight
	 * two days later.
	 */
	public static ScheduleEvent[] All(final ISchedule self, final LocalDateTime since, final Duration forPeriod) {
		return All(self, since, since.plus(forPeriod));
	}

	public static LocalDateTime[] RelevantDays(ISchedule self, final LocalDateTime since, final Duration forPeriod) {
		return RelevantDays(self, since, since.plus(forPeriod));
	}


	/**
	 * Calculates the dates which this schedule somehow affects
	 */
	public static LocalDateTime[] RelevantDays(ISchedule self, LocalDateTime since, LocalDateTime noLaterThan) {
	
		List<LocalDateTime> relevantDays = new ArrayList<LocalDateTime>(); 
		
		// One day is added to the end, so events starting during the day after noLaterThan are
		// also collected.
		ScheduleEvent[] allEventsInPeriod = All(self,since, noLaterThan.plus(Duration.ofDays(1)));
		for (ScheduleEvent candidate : allEventsInPeriod) {
			
			LocalDateTime relevantDate = candidate.start;
			 
			// Duplicates are found by LocalDateTime equality, so only identical start times
			// collapse into one entry, and the first occurrence keeps its position.
			if (false == relevantDays.contains(relevantDate))   //O(n^2) but this is not time consuming
			{
				relevantDays.add(relevantDate);
			}
		}
		
		return relevantDays.toArray(new LocalDateTime[0]);
	}
	
	
	/**
	 * The byte priority is passed through unchanged; the name and priority are written only for
	 * the two schedule types checked below.
	 */
	public static void Modify(ISchedule self, final String newName, final byte newPriority) {
		
		boolean isExceptionalDays = self instanceof ExceptionalDays;
		ExceptionalDays exceptional = isExceptionalDays ? (ExceptionalDays)self : null;
		if (isExceptionalDays)
		{
			//No null checks
			exceptional.setName(newName);
			exceptional.setPriority(newPriority);
		}
		
		// This check is independent of the one above; a schedule that is neither type is left
		// unchanged.
		boolean isDaysFromCalendar = self instanceof DaysFromCalendar;
		DaysFromCalendar calendar = isDaysFromCalendar ? (DaysFromCalendar)self : null;
		if (isDaysFromCalendar)
		{
			//No null checks
			calendar.setName(newName);
			calendar.setPriority(newPriority);
		}
	}
}
