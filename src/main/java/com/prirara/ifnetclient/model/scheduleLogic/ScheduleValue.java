package com.prirara.ifnetclient.model.scheduleLogic;

import java.time.Duration;
import java.time.LocalDateTime;

/**
 * A value to be set to at various points in time
 * 
 */

public final class ScheduleValue   {
	
	
	/**
	 * Priority given to schedules that don't override it, such as WeeklySchedule.
	 */
	public static final byte DefaultPriority = 16;
	/**
	 * NaN marks no value, so comparing with == never matches it; use Double.isNaN.
	 */
	public static final double Default = Double.NaN;


	
	public ScheduleValue() {}
	/**
	 * nextValue is accepted but not stored.
	 */
	public ScheduleValue(final double theValue, final LocalDateTime change, final double nextValue) {
		this.current = theValue; this.nextChange = change;  
	}
	
	/** Returns a new empty value */
	public static ScheduleValue getEmpty() {
		// MAX for nextChange means no change is pending.
		return new ScheduleValue(Double.NaN, LocalDateTime.MAX , Double.NaN);
	} 
	
	/**
	 * Value that is currently set
	 */
	public double current;
	
	/** The time when the next change of value is requested */
	public LocalDateTime nextChange = LocalDateTime.MIN;
	
	/** A schedule spanning this long is called weekly. */
	public static final Duration weekLength = Duration.ofDays(7);
	/**
	 * Days are assumed equal in length.
	 */
	public static final Duration dayLength = Duration.ofDays(1);

	/**
	 *  Copy oneself.
	 */
	public ScheduleValue clone()
	{
		// Copies both fields; LocalDateTime is immutable, so sharing nextChange is fine.
		ScheduleValue varCopy = new ScheduleValue();
		varCopy.current = this.current;
		varCopy.nextChange = this.nextChange;
		return varCopy;
	}
	
}
