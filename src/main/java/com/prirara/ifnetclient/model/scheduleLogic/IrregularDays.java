package com.prirara.ifnetclient.model.scheduleLogic;

import com.prirara.ifnetclient.utils.OutObject;

import java.time.Duration;
import java.time.LocalDateTime;

import javax.baja.schedule.BCompositeSchedule;
import javax.baja.sys.BLong;

/**
 * Base of schedules for irregular days (e.g. exceptional days, days from calendar).
 * The {@link #Calculate(LocalDateTime)} method describes in details how do we treat given values.
 */
public abstract class IrregularDays implements ISchedule {

	/**
	 * Schedule name, read by getScheduleName and written by setName or ApplyRawData.
	 */
	private String Name;

	public final String getScheduleName() {

		return Name;

	}

	public final void setName(String value) {

		Name = value;

	}

	/**
	 * Defaults to 16, the same priority RawIScheduleData uses when none is given.
	 */
	private byte Priority = 16;

	public final byte getPriority() {

		return Priority;

	}

	public final void setPriority(byte value) {

		Priority = value;

	}

	/**
	 * Event times in this table are offsets within one day of ScheduleValue.dayLength.
	 */
	private EventsTable Values = new EventsTable(ScheduleValue.dayLength);

	public final EventsTable getValues() {

		return Values;

	}

	/**
	 * Builds the current value, the moment of the next change and the next value. Returns
	 * ScheduleValue.getEmpty() when the table is empty or no relevant day is found.
	 */
	public final ScheduleValue Calculate(LocalDateTime forMoment) {

		//Preparing data

		OutObject<LocalDateTime> startOfNearestDay = new OutObject<LocalDateTime>();

		if (getValues().isEmpty() || false == ((this instanceof ISchedule? this: null)).NearestRelevantDay(forMoment, startOfNearestDay)) {

			return ScheduleValue.getEmpty();

		}

		Duration timeInThisDay;

		{
			// Offset from midnight in whole seconds, so fractions of a second are dropped. For
			// example, 13:30:15 gives 48615 s.
			timeInThisDay = Duration.ofSeconds(forMoment.toLocalTime().toSecondOfDay());

		}

		OutObject<Double> actualValue = new OutObject<Double>();

		OutObject<Duration> time2next = new OutObject<Duration>();

		OutObject<Double> next = new OutObject<Double>();

		if (false == getValues().ValuesForTime(timeInThisDay, actualValue, time2next, next)) {

			return ScheduleValue.getEmpty();

		}

		// If the relevant day has not started yet, the next change is the day's first event, so
		// time2next becomes zero.
		if (false == IsRelevantDayNow(startOfNearestDay.outArgValue, forMoment)) {

			OutObject<Duration> tempTime2next = new OutObject<Duration>();

			OutObject<Double> tempNext = new OutObject<Double>();

			getValues().ValuesForTime(Duration.ZERO, next, tempTime2next, tempNext);

			time2next.outArgValue = Duration.ZERO;

		}

		//From here: Valid questions about current state

		boolean isActuallyRelevant = IsActuallyRelevant(actualValue.outArgValue, startOfNearestDay.outArgValue, forMoment);

					//Smooth transition fall, value change will occur in the same day

		if (isActuallyRelevant && IsNextOnTheSameDay(time2next.outArgValue, forMoment)) {

			LocalDateTime timeOfNext = forMoment.plus(time2next.outArgValue);

			return new ScheduleValue(actualValue.outArgValue, timeOfNext, next.outArgValue);

		}

					//Working with transition(s) in the next day(s)

		{
			OutObject<Duration> lengthInNextDay = new OutObject<Duration>();

			if (isActuallyRelevant && IsContinuedInNextDay(forMoment, lengthInNextDay)) {

				// A length of BLong.MAX milliseconds marks a value that never ends, so no next
				// change exists and LocalDateTime.MAX is returned.
				if (lengthInNextDay.outArgValue.equals(Duration.ofMillis(BLong.MAX.getLong()))) {

					return new ScheduleValue(actualValue.outArgValue, LocalDateTime.MAX, actualValue.outArgValue);

				}

				return new ScheduleValue(actualValue.outArgValue, startOfNearestDay.outArgValue.plus(lengthInNextDay.outArgValue), Double.NaN);

			}
		}

					//Easy task. There's no transition activity for this day.

		if (isActuallyRelevant) {

			// With no change left today, the value holds until the start of the day plus one full
			// dayLength.
			return new ScheduleValue(actualValue.outArgValue, startOfNearestDay.outArgValue.plus(ScheduleValue.dayLength), Double.NaN);

		}

		//From here: Valid questions about next state. This section is reached only if the task
		//was not solved by previous instructions. This means that this day does not reserve any value
		//but there may be some other days to come, with meaningful values.
					//No value now but maybe a value later today.

		if (IsNextOnTheSameDay(time2next.outArgValue, forMoment)) {

			// The next change is placed at the day start, plus the seconds elapsed in forMoment,
			// plus time2next.
			LocalDateTime timeOfNext = startOfNearestDay.outArgValue.plus(Duration.ofSeconds(forMoment.toLocalTime().toSecondOfDay())).plus(time2next.outArgValue);

			return new ScheduleValue(Double.NaN, timeOfNext, next.outArgValue);

		}

					//Working with future day(s).

		OutObject<LocalDateTime> nextRelevantDay = new OutObject<LocalDateTime>();

		// The search starts one dayLength later so the current day is skipped.
		if (false == NearestRelevantDay(forMoment.plus(ScheduleValue.dayLength), nextRelevantDay)) {

			return ScheduleValue.getEmpty();

		}

		OutObject<Double> otherDayFirst = new OutObject<Double>();
		OutObject<Duration> otherDayTime2next = new OutObject<Duration>();
		OutObject<Double> otherDayNext = new OutObject<Double>();

		getValues().ValuesForTime(Duration.ZERO, otherDayFirst, otherDayTime2next, otherDayNext);

		// NaN means "no value". A real first value takes effect at the start of the next relevant
		// day.
		if (IsRelevant(otherDayFirst.outArgValue)) {

			return new ScheduleValue(Double.NaN, nextRelevantDay.outArgValue, otherDayFirst.outArgValue);

		}

		if (IsRelevant(otherDayNext.outArgValue)) {

			return new ScheduleValue(Double.NaN, nextRelevantDay.outArgValue.plus(otherDayTime2next.outArgValue), otherDayNext.outArgValue);

		}

		return ScheduleValue.getEmpty();

	}

	/**
	 * Answers the question if there is a day, no earlier than given moment, on which this schedule is relevant
	 * @param noEarlierThan Moment to search from
	 * @param nearestDay The found relevant day
	 */
	public abstract boolean NearestRelevantDay(LocalDateTime noEarlierThan, OutObject<LocalDateTime> nearestDay);

	/**
	 * True when the relevant day starts at or before the given moment.
	 */
	boolean IsRelevantDayNow(LocalDateTime startOfNearestDay, LocalDateTime forMoment)
	{
		return startOfNearestDay.isEqual(forMoment) || startOfNearestDay.isBefore(forMoment);

	}
	boolean IsRelevant(double value)
	{
		return false == Double.isNaN(value);

	}
	boolean IsActuallyRelevant(double value, LocalDateTime startOfNearestDay, LocalDateTime forMoment)
	{
		// Needs the day to have started, i.e. start <= moment.
		return IsRelevant(value) && IsRelevantDayNow(startOfNearestDay, forMoment);

	}
	boolean IsNextOnTheSameDay(Duration time2next, LocalDateTime forMoment)
	{
		// True only when time2next is positive and shorter than what is left of the day. Example:
		// at 22:00 with a 24 h day, 2 h remain, so time2next must be under 2 h.
		return time2next.compareTo(Duration.ZERO) > 0 && time2next.compareTo(ScheduleValue.dayLength.minus(Duration.ofSeconds((long)forMoment.toLocalTime().toSecondOfDay()))) < 0;

	}
	/**
	 * Tells whether the value at afterMoment runs past midnight into consecutive relevant days,
	 * and how many days it covers.
	 */
	boolean IsContinuedInNextDay(LocalDateTime afterMoment, OutObject<Duration> lengthOfValuePeriodAfterDayEnd)
	{
		OutObject<Double> valueForMoment = new OutObject<Double>();

		OutObject<Duration> valueLength = new OutObject<Duration>();

		OutObject<Double> next = new OutObject<Double>();

		Duration timeInThisDay = Duration.ofSeconds(afterMoment.toLocalTime().toSecondOfDay());

		Values.ValuesForTime(timeInThisDay, valueForMoment, valueLength, next);

		// Only a value whose length reaches the BLong.MAX sentinel is treated as carrying over.
		// Anything shorter ends within the day.
		if (valueLength.outArgValue.compareTo(Duration.ofMillis(BLong.MAX.getLong())) < 0) {

			lengthOfValuePeriodAfterDayEnd.outArgValue = Duration.ZERO;

			return false;

		}

		OutObject<LocalDateTime> nextRelevantDay = new OutObject<LocalDateTime>();

		// The next relevant day must fall exactly one dayLength later. Otherwise the run is
		// broken.
		if (false == NearestRelevantDay(afterMoment.plus(ScheduleValue.dayLength), nextRelevantDay) || false == nextRelevantDay.outArgValue.isEqual(afterMoment.plus(ScheduleValue.dayLength))) {

			lengthOfValuePeriodAfterDayEnd.outArgValue = Duration.ZERO;

			return false;

		}

		int nrOfDays = 1;

		LocalDateTime nextDay = afterMoment.plus(ScheduleValue.dayLength);

		OutObject<LocalDateTime> nextDayWithValue = new OutObject<LocalDateTime>();

		// Counts consecutive days whose nearest relevant day has the same date as the probed day.
		while (NearestRelevantDay(nextDay, nextDayWithValue) && nextDayWithValue.outArgValue.toLocalDate().equals(nextDay.toLocalDate())) {

			try {

				nextDay = nextDay.plus(ScheduleValue.dayLength);

				nrOfDays++;

			}
			catch (Exception ex) {//Wild cards in date range are not supported.

				System.out.println("wild cards in date range not supported");

				break;

			}

		}

		//Now need to check the value in the next day

		OutObject<Double> firstValue = new OutObject<Double>();
		OutObject<Duration> time2next = new OutObject<Duration>();
		OutObject<Double> nextValue = new OutObject<Double>();

		Values.ValuesForTime(Duration.ZERO, firstValue, time2next, nextValue);

		// The carried-over length is measured in whole days.
		lengthOfValuePeriodAfterDayEnd.outArgValue = Duration.ofDays(nrOfDays);

		return firstValue.outArgValue.equals(valueForMoment.outArgValue);

	}

	protected abstract boolean ValidateRawData(Object rawData);

	protected abstract void SetRawData(Object rawData);

	protected abstract Object RawData();

	/** {@inheritDoc} */
	public final boolean ApplyRawData(RawIScheduleData compressed)
	{
		// Name, priority and day definition are changed only after both the definition and the
		// event table are accepted.
		if (false == ValidateRawData(compressed.daysDefinition) || false == getValues().Set(compressed.eventsTimes, compressed.eventsValues)) {

			return false;

		}

		setName(compressed.name);

		setPriority(compressed.bacnetPriority);

		SetRawData(compressed.daysDefinition);

		return true;

	}

	/** {@inheritDoc} */
	public final RawIScheduleData ExtractRawData()
	{
		EventsTable values = getValues();

		long[] times = values.GetChangeTimes();

		double[] values_ = values.GetValues();

		// The type id written here is the class string of BCompositeSchedule.
		return new RawIScheduleData(BCompositeSchedule.class.toString(), times, values_, RawData(), getScheduleName(), getPriority());

	}

}
