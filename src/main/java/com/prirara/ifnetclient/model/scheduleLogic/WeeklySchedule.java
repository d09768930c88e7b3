package com.prirara.ifnetclient.model.scheduleLogic;

import com.prirara.ifnetclient.utils.OutObject;

import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.Period;

/** 
 * A schedule the same in every week.
 * */
public class WeeklySchedule  implements ISchedule  {

	
	
	public WeeklySchedule() { }

	public final   String getScheduleName() {return "Weekly"; }
	
	
	/**
	 * Calendar period, used to step week starts in WeeklyScheduleHelper.
	 */
	public static final Period LengthOfWeek = Period.ofDays(7);
	
	
	/** The overriding is not important for this class and would't take place */ 
	public final byte getPriority(){ return ScheduleValue.DefaultPriority; }
	
	
	private EventsTable Values = new EventsTable(ScheduleValue.weekLength);
	/**
	 * The events of the week, spanning one week length.
	 */
	public final  EventsTable getValues() {
		return Values;
	}

	public boolean NearestRelevantDay(LocalDateTime since, OutObject<LocalDateTime> nearestOccurence) {
		// since is ignored and nearestOccurence is left unset.
		return getValues().getCount() > 0;
	}

	
	public final boolean ApplyRawData(final RawIScheduleData compressed) 
	{
		return getValues().Set(compressed.eventsTimes, compressed.eventsValues);
	}
	public final RawIScheduleData ExtractRawData(){
		return null;
	}
	 

	public final ScheduleValue Calculate(LocalDateTime now) 
	{
		return null; 
	}

	
	/**
	 * The same time of day on the Monday of the given week
	 */
	public static LocalDateTime StartOfTheWeek(LocalDateTime someTime) {
		// Adding 7 keeps the result between 0 and 6, e.g. Sunday (7) gives 6 and Monday gives 0.
		int diff = (7 + ((someTime.getDayOfWeek().getValue() - DayOfWeek.MONDAY.getValue())) ) % 7;
		 return someTime.plusDays(-diff);		 
	}
	
	
}
