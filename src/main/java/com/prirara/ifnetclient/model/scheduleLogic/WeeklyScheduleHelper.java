package com.prirara.ifnetclient.model.scheduleLogic;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 Storage and calculations for the WeeklySchedule events
 */
public final class WeeklyScheduleHelper {

	// events are kept per schedule instance in this side table
	private static HashMap<WeeklySchedule, ArrayList<ScheduleEvent>> LocalData = new HashMap<WeeklySchedule, ArrayList<ScheduleEvent>>();
	
	
	public static LocalDate StartOfWeek(LocalDateTime forDate)
	{
		// Same Monday calculation as StartOfTheWeek, with the time of day dropped.
		int diff = (7 + ((forDate.getDayOfWeek().getValue() - DayOfWeek.MONDAY.getValue())) ) % 7;
		return LocalDate.of(forDate.getYear(), forDate.getMonth(), forDate.getDayOfMonth()).plusDays(-diff);	
	}
	public static LocalDate StartOfDay(LocalDateTime forDate)
	{
		return LocalDate.of(forDate.getYear(), forDate.getMonth(), forDate.getDayOfMonth() );	
	}
	private static LocalDateTime Now() 
	{
		return LocalDateTime.now();
	}
	
	public static ArrayList<ScheduleEvent> Events(WeeklySchedule self)
	{ 
		// Keyed by WeeklySchedule, which uses identity equality. Entries are never removed, so
		// each schedule stays in the map.
		if (false == LocalData.containsKey(self))
		{
			LocalData.put(self, new ArrayList<ScheduleEvent>());
		}
		return LocalData.get(self);
	}

	/**
	 * Each call to Now() reads the clock again, so the times can differ slightly. get() throws if
	 * no event covers the moment.
	 */
	public static ScheduleEvent Current(WeeklySchedule self) { return Arrays.stream(All(self, Now().minus(WeeklySchedule.LengthOfWeek), Now()))
			.filter(another -> (another.start.isBefore(Now()) || another.start.isEqual(Now())) && another.end.isAfter(Now()) )
			.findFirst().get();
	};
	
	public static ScheduleEvent Next(WeeklySchedule self) { 
		// Throws NoSuchElementException when the week has no event after now.
		return 	Arrays.stream(All(self,Now(),Now().plus(WeeklySchedule.LengthOfWeek)))
				.filter(another -> another.start.isAfter(Now()))
				.findFirst()
				.get();
	};
	
	/** The weekly events repeated for every week of the given period */
	public static ScheduleEvent[] All(WeeklySchedule self, LocalDateTime noEarlierThan, LocalDateTime noLaterThan)  {
		List<ScheduleEvent> allEvents = new ArrayList<ScheduleEvent>();
		
		//1. Offset by weeks in both directions
		LocalDate startOfWeek = StartOfWeek(noEarlierThan);
    	// Stored events count as the week of today; copies are shifted by whole weeks from here.
    	LocalDate startOfCurrentWeek = StartOfWeek(Now());
		// Stops at noLaterThan, so a week starting that same day before noLaterThan is included.
		while (startOfWeek.atStartOfDay().isBefore(noLaterThan)) {
			
			// Whole-week offset, e.g. two weeks ahead is 14 days; it can be negative.
			final Duration timeOffset = Duration.between(startOfCurrentWeek.atStartOfDay(), startOfWeek.atStartOfDay());
			
			// simply move all possible events in the current week Events. 
			for (ScheduleEvent thing : Events(self)) {

				//2. Move the scheduled events with all their content
				ScheduleEvent offsetedThing = thing.MovedBy(timeOffset);
				//test if the event is within user selected period 
				if ((offsetedThing.end.isAfter(noEarlierThan)) 
						&& (offsetedThing.start.isBefore(noLaterThan)) ) {
					allEvents.add(offsetedThing);
				}
			}
                    
			startOfWeek = startOfWeek.plus(WeeklySchedule.LengthOfWeek);
		}
		
		return allEvents.toArray(new ScheduleEvent[0]);
	}

	
    public static void Apply(WeeklySchedule self, ScheduleEvent newEvent) {
		if (newEvent == null) {
			return;
		}
		// Moves the event into the stored week first, so the overlap checks line up.
		newEvent = AdjustWeek(self, newEvent);

		Clear(self, newEvent);

		ScheduleEvent next = null;
		final ScheduleEvent finalNewEvent = newEvent;
		// The first stored event starting at or after the new event's end; null means append.
		next = Events(self).stream()
				.filter(someEvent -> !someEvent.start.isBefore(finalNewEvent.end)).findFirst().orElse(null);

		if (next == null) {
			Events(self).add(newEvent);
		} else {
			int iNext = Events(self).indexOf(next);
			Events(self).add(iNext, newEvent);
		}
	} //Apply

    private static ScheduleEvent AdjustWeek(WeeklySchedule self, ScheduleEvent outsider) {
		// The first stored event's week is taken as the schedule's week; with none, the week of
		// today is used.
		final LocalDateTime anyDateInWeek = !(Events(self).isEmpty()) ? Events(self).get(0).start : Now();
		final LocalDate startOfScheduleWeek = StartOfWeek(anyDateInWeek);
		Duration difference = Duration.between(StartOfWeek(outsider.start).atStartOfDay(), startOfScheduleWeek.atStartOfDay());
		return outsider.MovedBy(difference);
	}

	public static void Clear(WeeklySchedule self, ScheduleEvent unplannedTime) {
		// Aligns to the stored week, as in Apply.
		unplannedTime = AdjustWeek(self, unplannedTime);

		final ScheduleEvent finalUnplannedTime = unplannedTime;
		// Copied out first because the loop below changes the list.
		Object[] overlapping = Events(self).stream().filter(e -> IsOverlaping(e, finalUnplannedTime)).toArray();

        for (Object affected : overlapping) {
			ScheduleEvent[] parts = Split((ScheduleEvent)affected, finalUnplannedTime);
            Events(self).remove(affected);
            // Apply returns at once on null, so a missing part is skipped.
            Apply(self, parts[0]);
			Apply(self, parts[1]);
		}
	} //Clear

	static boolean IsOverlaping(ScheduleEvent someEvent, ScheduleEvent unplannedTime) {
		// Strict on both sides: touching ends don't overlap.
		return (unplannedTime.start.isBefore(someEvent.end) && unplannedTime.end.isAfter(someEvent.start));
	}

	/** The parts of the affected event before and after the unplanned time; null where nothing remains */
	static ScheduleEvent[] Split(ScheduleEvent affected, ScheduleEvent unplannedTime) {
		ScheduleEvent pre = null;
		ScheduleEvent post = null;
		if (affected.start.isBefore(unplannedTime.start)) {
			pre = new ScheduleEvent(affected.start, affected.getNumericValue(), unplannedTime.start);
		}
		if (affected.end.isAfter(unplannedTime.end)) {
			post = new ScheduleEvent(unplannedTime.end, affected.getNumericValue(), affected.end);
		}
		return new ScheduleEvent[] {pre, post};
	}

	public static void ReplaceAll(WeeklySchedule self, ScheduleEvent[] newData) {
		
		Events(self).clear();
		// newData must not be null; its own null entries are added as they are.
		Events(self).addAll(Arrays.asList(newData));
	}

	public static WeeklySchedule WithEvents(ScheduleEvent[] theEvents) {
		WeeklySchedule instance = new WeeklySchedule();  
		// The instance is new, so its list starts empty.
		Events(instance).addAll(Arrays.asList(theEvents));
		return instance;
	}

}
