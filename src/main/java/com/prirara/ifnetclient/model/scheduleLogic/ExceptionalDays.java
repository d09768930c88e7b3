/*
 * Encodes one irregular-day rule (a weekday and week-of-month pattern, a date pattern, or a
 * start–end date range) in an 11-byte array, and finds the nearest moment at or after a given time
 * that satisfies it. The static factories and private constructors fill the array, the getters
 * decode it, and RawData and SetRawData exchange it with the data layer. NearestRelevantDay
 * dispatches on the stored category. For patterns it calls CalculateCustom, which chains the
 * TillMatchFor helpers to add up the wait for each field in turn. For ranges it calls
 * CalculateDateRange, which builds concrete start and end dates around the moment.
 */
package com.prirara.ifnetclient.model.scheduleLogic;

import com.prirara.ifnetclient.utils.OutObject;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;

import javax.baja.nre.util.Array;
import javax.baja.sys.BLong;

public class ExceptionalDays extends IrregularDays {

	@FunctionalInterface
	public interface DayFinder {
		boolean invoke(LocalDateTime someTime, LocalDateTime nearestDay);
	}

	public static class AnchorForVocabulary {}

	/**
	 * Layout: [0] category; [1] day of week, with 0 for Sunday, 1–6 for Monday–Saturday and 0xff
	 * (byte -1) for any; [2] week of month; [3],[4] start day and month; [5],[6] start year as a
	 * little-endian unsigned 16-bit value; [7],[8] end day and month; [9],[10] end year in the
	 * same form.
	 */
	private final byte[] daysData = new byte[11];

	/**
	 * Compared as (byte) 0xff, which is -1, the same byte a null day of week is stored as.
	 */
	public static final int Wildcard = 0xff;
	/**
	 * A year slot holding this value reads back as 65535 through ReadUshortAtOffset and means any
	 * year.
	 */
	public static final int Wildcard16bit = 0xffff;
	public static final AnchorForVocabulary Vocabulary = new AnchorForVocabulary();

	public ExceptionalDays()
	{
		
	}
	/**
	 * Each shorter private constructor fills the omitted trailing fields with their Any or
	 * Wildcard16bit markers and delegates, ending at the full constructor below.
	 */
	private ExceptionalDays(
			Category ofCategory, DayOfWeek dayOfWeek, WeekOfMonth weekOfMonth, DayOfMonth dayOfMonthForStartDate, Month monthForStartDate, int yearForStartDate,
			DayOfMonth dayOfMonthForEndDate, Month monthForEndDate)
	{
		this(ofCategory, dayOfWeek, weekOfMonth, dayOfMonthForStartDate, monthForStartDate, yearForStartDate, dayOfMonthForEndDate, monthForEndDate, Wildcard16bit);
	}
	private ExceptionalDays(
			Category ofCategory, DayOfWeek dayOfWeek, WeekOfMonth weekOfMonth, DayOfMonth dayOfMonthForStartDate, Month monthForStartDate, int yearForStartDate,
			DayOfMonth dayOfMonthForEndDate)
	{
		this(ofCategory, dayOfWeek, weekOfMonth, dayOfMonthForStartDate, monthForStartDate, yearForStartDate, dayOfMonthForEndDate, Month.Any, Wildcard16bit);
	}
	private ExceptionalDays(
		Category ofCategory, DayOfWeek dayOfWeek, WeekOfMonth weekOfMonth, DayOfMonth dayOfMonthForStartDate, Month monthForStartDate, int yearForStartDate)
	{
		this(ofCategory, dayOfWeek, weekOfMonth, dayOfMonthForStartDate, monthForStartDate, yearForStartDate, DayOfMonth.Any, Month.Any, Wildcard16bit);
	}
	private ExceptionalDays(
			Category ofCategory, DayOfWeek dayOfWeek, WeekOfMonth weekOfMonth, DayOfMonth dayOfMonthForStartDate, Month monthForStartDate)
	{
		this(ofCategory, dayOfWeek, weekOfMonth, dayOfMonthForStartDate, monthForStartDate, Wildcard16bit, DayOfMonth.Any, Month.Any, Wildcard16bit);
	}
	private ExceptionalDays(
			Category ofCategory, DayOfWeek dayOfWeek, WeekOfMonth weekOfMonth, DayOfMonth dayOfMonthForStartDate)
	{
		this(ofCategory, dayOfWeek, weekOfMonth, dayOfMonthForStartDate, Month.Any, Wildcard16bit, DayOfMonth.Any, Month.Any, Wildcard16bit);
	}
	private ExceptionalDays(
			Category ofCategory, DayOfWeek dayOfWeek, WeekOfMonth weekOfMonth)
	{
		this(ofCategory, dayOfWeek, weekOfMonth, DayOfMonth.Any, Month.Any, Wildcard16bit, DayOfMonth.Any, Month.Any, Wildcard16bit);
	}
	private ExceptionalDays(
			Category ofCategory, DayOfWeek dayOfWeek)
	{
		this(ofCategory, dayOfWeek, WeekOfMonth.Any, DayOfMonth.Any, Month.Any, Wildcard16bit, DayOfMonth.Any, Month.Any, Wildcard16bit);
	}
	private ExceptionalDays(
			Category ofCategory)
	{
		this(ofCategory, null, WeekOfMonth.Any, DayOfMonth.Any, Month.Any, Wildcard16bit, DayOfMonth.Any, Month.Any, Wildcard16bit);
	}
	private ExceptionalDays(
			Category ofCategory, DayOfWeek dayOfWeek, WeekOfMonth weekOfMonth, DayOfMonth dayOfMonthForStartDate, Month monthForStartDate, int yearForStartDate,
			DayOfMonth dayOfMonthForEndDate, Month monthForEndDate, int yearForEndDate)	{
		daysData[0] = (byte) ofCategory.getValue();
		// java.time numbers Sunday 7; it is stored as 0 so stored values run 0–6, and null becomes
		// -1, which equals (byte) Wildcard.
		daysData[1] = (byte) (dayOfWeek==null ? -1 : dayOfWeek.getValue() == 7 ? 0 : dayOfWeek.getValue());
		daysData[2] = (byte) weekOfMonth.getValue();
	
		daysData[3] = (byte) dayOfMonthForStartDate.getValue();
		daysData[4] = (byte) monthForStartDate.getValue();
		// Low byte first: 2024 (0x07E8) stores 0xE8 at [5] and 0x07 at [6]; Wildcard16bit stores
		// 0xff in both.
		daysData[5] = (byte) (yearForStartDate);
		daysData[6] = (byte) (yearForStartDate >>> 8);

		daysData[7] = (byte) dayOfMonthForEndDate.getValue();
		daysData[8] = (byte) monthForEndDate.getValue();
		daysData[9] = (byte) (yearForEndDate);
		daysData[10] = (byte) (yearForEndDate >>> 8);
	}

	public final Category Kind()
	{
		return Category.forValue(daysData[0]);
	}

	public final DayOfWeek getChosenDayOfWeek()
	{	// 00 -> 7 *sunday
		// Callers must test for the wildcard byte first, because -1 is not a valid DayOfWeek
		// number and DayOfWeek.of throws for it.
		return daysData[1] == 0 ? DayOfWeek.of(7) : DayOfWeek.of((int)daysData[1]);
	}
	public final WeekOfMonth getChosenWeekOfMonth()
	{
		return WeekOfMonth.forValue(daysData[2]);
	}
	public final DayOfMonth getStartDateDayOfMonth()
	{
		return  DayOfMonth.forValue(daysData[3]);
	}
	public final Month getStartDateMonthOfYear()
	{
		return Month.forValue(daysData[4]);
	}
	public final  int getStartDateYear()
	{
		return  ReadUshortAtOffset(5);
	}
	public final  DayOfMonth getEndDateDayOfMonth()
	{
		return  DayOfMonth.forValue(daysData[7]);
	}
	public final  Month getEndDateMonthOfYear()
	{
		return Month.forValue(daysData[8]);
	}
	public final int  getEndDateYear()
	{
		return  ReadUshortAtOffset(9);
	}

	private  int ReadUshortAtOffset(int offset)
	{
		// Masks each byte with 0xff to undo sign extension, then joins high and low: bytes 0xE8
		// and 0x07 give (0x07<<8)+0xE8 = 2024.
		return ((daysData[offset+1]&0xff)<<8)+(daysData[offset]&0xff);
	}

	@Override
	public Object RawData()
	{
		// Hands out the live array, not a copy, so writes to it change this rule.
		return daysData;
	}

	@Override
	protected boolean ValidateRawData(Object rawData)
	{
		boolean ok=false;
		try
		{
			// Accepts only an Array whose first element is a byte[] of exactly 11 bytes; a failed
			// cast, an empty array or any other exception leaves ok false.
			byte[] daysDefinition = (byte[])((Array)rawData).array()[0];
			ok = daysDefinition.length == daysData.length;
		}
		catch (Exception e) {}
		return ok;
	}

	@Override
	protected void SetRawData(Object rawData)
	{
		// Copies into the existing fixed-size array and relies on the length having passed
		// ValidateRawData; a shorter array would throw ArrayIndexOutOfBoundsException.
		byte[] daysDefinition = (byte[])((Array)rawData).array()[0];
		for (int i = 0; i < daysData.length; i++)
			daysData[i] = daysDefinition[i];
	}
	
	/**
	 * Stores the same day, month and year as both start and end, so the day and month checks
	 * reduce to those single values; week of month is left as any.
	 */
	public static ExceptionalDays DatePattern(DayOfWeek weekday, DayOfMonth monthday, Month month, int year)
	{
		return new ExceptionalDays(Category.DatePattern, weekday, WeekOfMonth.Any, monthday, month, year, monthday, month, year);
	}

	/**
	 * The month goes into both start and end slots and both years are wildcards, so only the
	 * weekday, the week and the month constrain CalculateCustom.
	 */
	public static ExceptionalDays DayAndWeek(DayOfWeek weekday, WeekOfMonth week, Month month)
	{
		return new ExceptionalDays(Category.WeekAndDay, weekday, week, DayOfMonth.Any, month, Wildcard16bit, DayOfMonth.Any, month, Wildcard16bit);
	}
	
	/**
	 * A null weekday stores the wildcard byte; CalculateDateRange reads only the start and end
	 * fields.
	 */
	public static ExceptionalDays DateRange(DayOfMonth startMonthday, Month startMonth, int startYear, DayOfMonth endMonthday, Month endMonth, int endYear)
	{
		return new ExceptionalDays(Category.DateRange, null, WeekOfMonth.Any, startMonthday, startMonth, startYear, endMonthday, endMonth, endYear);
	}
	
	/**
	 * Both years are Wildcard16bit, which makes IsNotRepeatableEveryYear false, so StartDate and
	 * EndDateForRange rebuild the range for the year around each queried moment.
	 */
	public static ExceptionalDays RepeatableDateRange(DayOfMonth startMonthday, Month startMonth, DayOfMonth endMonthday, Month endMonth)
	{
		// null is stored as the day of week wildcard
		return new ExceptionalDays(Category.DateRange, null, WeekOfMonth.Any, startMonthday, startMonth, Wildcard16bit, endMonthday, endMonth, Wildcard16bit);
	}
	
	/**
	 * Returns true with the first matching moment, or false with LocalDateTime.MAX. Each pass asks
	 * the category's calculator for a candidate. When the candidate fails its checks, the search
	 * restarts from it, because moving one field (to a new month, say) can break a field matched
	 * earlier. Eight passes are the limit. Any exception ends the search with false, including the
	 * unsupported-category one and an invalid date built along the way.
	 */
	@Override
	public boolean NearestRelevantDay(LocalDateTime someTime, OutObject<LocalDateTime> nearestRelevantDay)
	{
		for(int i=0; i<8; i++)
		{	//prevent infinite loops
			OutObject<LocalDateTime> nearestMatch;
			try
			{
				nearestMatch = new OutObject<LocalDateTime>();
				
				// A WeekAndDay candidate that passes falls through the following tests, which are
				// all guarded by category, and is returned after the try block.
				if(Kind().equals(Category.WeekAndDay) && !CalculateCustom(someTime, nearestMatch))
				{
					someTime = nearestMatch.outArgValue;
					continue;
				}
				if(!Kind().equals(Category.WeekAndDay))
				{
					if(Kind().equals(Category.DatePattern) && !CalculateCustom(someTime, nearestMatch))
					{
						someTime = nearestMatch.outArgValue;
						continue;
					}
					if(!Kind().equals(Category.DatePattern))
					{
						// For a range not yet started, the candidate is its start, which passes on
						// the next pass. For a fixed range that has already ended, the candidate
						// equals the input time, so every retry gets the same answer and the loop
						// runs out after eight passes.
						if(Kind().equals(Category.DateRange) && !CalculateDateRange(someTime, nearestMatch))
						{
							someTime = nearestMatch.outArgValue;
							continue;
						}
						if(!Kind().equals(Category.DateRange))
						{
							throw new UnsupportedOperationException(String.format("Scheduled event category not supported: %1$s", Kind()));
						}
					}
				}
			}
			catch (Exception e)
			{
				nearestRelevantDay.outArgValue = LocalDateTime.MAX;
				return false;
			}
			nearestRelevantDay.outArgValue = nearestMatch.outArgValue;
			return true;
		}
		nearestRelevantDay.outArgValue = LocalDateTime.MAX;
		return false;
	}
	boolean CalculateCustom(LocalDateTime atSomeTime, OutObject<LocalDateTime> nearestSimilarDay)
	{
		// Each helper measures from the time already shifted by the earlier delays, so the fields
		// are satisfied in the order weekday, week of month, day of month, month, year.
		Duration delay = TillMatchForDayOfWeek(atSomeTime);
		delay = delay.plus(TillMatchForWeekOfMonth(atSomeTime.plus(delay)));
		delay = delay.plus(TillMatchForDayOfMonth(atSomeTime.plus(delay)));
		delay = delay.plus(TillMatchForMonth(atSomeTime.plus(delay)));
		delay = delay.plus(TillMatchForYear(atSomeTime.plus(delay)));
		
		// The helpers return Duration.ofMillis(Long.MAX_VALUE) when nothing matches; the total is
		// compared with the duration built from BLong.MAX.
		if(delay.equals(Duration.ofMillis(BLong.MAX.getLong())))
		{
			nearestSimilarDay.outArgValue = LocalDateTime.MAX;
			return false;
		}
		
		nearestSimilarDay.outArgValue = atSomeTime.plus(delay);
		// The candidate is rechecked against every field but the year, because a later step can
		// move it off an earlier match; a false result sends NearestRelevantDay round again from
		// this candidate.
		return delay.compareTo(Duration.ofMillis(BLong.MAX.getLong())) < 0 && IsDayOfWeekMatched(nearestSimilarDay.outArgValue) && IsWeekOfMonthMatched(nearestSimilarDay.outArgValue) && IsDayOfMonthMatched(nearestSimilarDay.outArgValue)
				&& IsMonthOfYearMatched(nearestSimilarDay.outArgValue);
	}

	boolean CalculateDateRange(LocalDateTime atSomeTime, OutObject<LocalDateTime> nearestSimilarDay)
	{	//both the start and the end date are included
		LocalDateTime start = StartDate(atSomeTime);
		// Both bounds are midnight at the start of their day, so for an end of 5 Jan, 5 Jan 00:00
		// is inside while 5 Jan 10:00 is already past.
		LocalDateTime end = EndDateForRange(atSomeTime);
		nearestSimilarDay.outArgValue = start.isBefore(atSomeTime) ? atSomeTime : start;
		boolean isAlreadyStarted = start.isBefore(atSomeTime) || start.isEqual(atSomeTime);
		boolean isNotYetFinished = end.isAfter(atSomeTime) || end.isEqual(atSomeTime);
		return isNotYetFinished && isAlreadyStarted;
	}

	
	private LocalDateTime StartDate(LocalDateTime forMoment)
	{
		if(  IsStartWildcard() )                    	//DayOfMonth= *, Month = *, Year = *
		{
			return LocalDateTime.MIN;
		}
		if(	 IsNotRepeatableEveryYear())        //fixed dates, not repeated every year
		{
			// Taken when either year is set; the date is built from the stored start fields as
			// they are, so LocalDate.of throws if they do not form a real date.
			return LocalDateTime.of(LocalDate.of(getStartDateYear(), getStartDateMonthOfYear().getValue(),getStartDateDayOfMonth().getValue()), LocalTime.MIN);
		}

		//the remaining cases repeat every year

		if (IsWholeEventInOneYear() && DidFinishForThisYear(forMoment))	//if the whole event is within one year and is already finished, take next year's occurrence
			return RepeatableStartInYear(forMoment.getYear() + 1);
		// Example for 20 Dec–5 Jan queried on 3 Jan 2025: the range crosses the year and 5 Jan has
		// not passed, so the start is 20 Dec 2024.
		if (IsWholeEventInOneYear() == false && DidFinishForThisYear(forMoment) == false)
			//if the event crosses the new year and the end is not yet reached, then it started last year
			return RepeatableStartInYear(forMoment.getYear() -1);
		return RepeatableStartInYear(forMoment.getYear());
	}
	boolean IsStartWildcard()
	{
		return getStartDateDayOfMonth() == DayOfMonth.Any && getStartDateMonthOfYear()== Month.Any && getStartDateYear() == Wildcard16bit;
	}
	boolean DidFinishForThisYear(LocalDateTime momentInYear)
	{
		// Strictly after midnight of this year's end day, so the end day itself at 00:00 is not
		// yet finished.
		return momentInYear.isAfter(RepeatableEndInYear(momentInYear.getYear()));
	}
	private LocalDateTime EndDateForRange(LocalDateTime forMoment)
	{
		if( IsEndWildcard() ) //DayOfMonth= *, Month = *, Year = *
		{
			return LocalDateTime.MAX;
		}
		if( IsNotRepeatableEveryYear() ) //fixed dates, not repeated every year
		{
			return LocalDateTime.of(LocalDate.of(getEndDateYear(), getEndDateMonthOfYear().getValue(),getEndDateDayOfMonth().getValue()), LocalTime.MIN);
		}

		//the remaining cases repeat every year
		if ( false == IsWholeEventInOneYear() && DidStartForThisYear(forMoment))
			//the event crosses the new year and has already started this year, so it ends next year
			return RepeatableEndInYear(forMoment.getYear() + 1);
		// Example for 20 Dec–5 Jan: queried on 22 Dec 2025 the range has started this year, so it
		// ends 5 Jan 2026; queried on 3 Jan 2025 it has not, so it ends 5 Jan 2025.
		return RepeatableEndInYear(forMoment.getYear());
	}
	boolean IsEndWildcard()
	{
		return getEndDateDayOfMonth() == DayOfMonth.Any && getEndDateMonthOfYear() == Month.Any && getEndDateYear() == Wildcard16bit;
	}
	boolean DidStartForThisYear(LocalDateTime momentInYear)
	{
		// Inclusive: a moment exactly at midnight of the start day counts as started.
		return momentInYear.isAfter(RepeatableStartInYear(momentInYear.getYear())) || momentInYear.isEqual(RepeatableStartInYear(momentInYear.getYear()));
	}

	private boolean IsNotRepeatableEveryYear()
	{
		// The bitwise AND of the two years equals 0xffff only when both are 0xffff, so one set
		// year makes the rule a fixed range; for example, 2024 & 0xffff = 2024.
		return (getStartDateYear() & getEndDateYear()) != Wildcard16bit;
	}

	// End in the same year as the parameter.
	private LocalDateTime RepeatableEndInYear(int year)
	{
		// Throws DateTimeException when the stored day does not exist in that year, such as 29 Feb
		// in a non-leap year.
		return LocalDateTime.of(LocalDate.of(year, getEndDateMonthOfYear().getValue(), getEndDateDayOfMonth().getValue()), LocalTime.MIN);
	}

	// Start in the same year as the parameter.
	private LocalDateTime RepeatableStartInYear(int year)
	{

		return LocalDateTime.of(LocalDate.of(year, getStartDateMonthOfYear().getValue(), getStartDateDayOfMonth().getValue()), LocalTime.MIN);
	}


	private  boolean IsWholeEventInOneYear()
	{
		// 2024 is a leap year, so a 29 Feb bound can be built. The strict comparison treats a
		// range whose start equals its end as crossing the new year: 1 Mar–1 Mar queried on 1 Jun
		// runs from 1 Mar this year to 1 Mar next year.
		return  RepeatableStartInYear(2024).compareTo(RepeatableEndInYear(2024)) < 0;
	}

	private Duration TillMatchForDayOfWeek(LocalDateTime someTime)
	{
		// Check if the chosen day of the week matches the day of the week of someTime, if not
		// then return the difference
		if (daysData[1] == (byte) Wildcard || someTime.getDayOfWeek() == getChosenDayOfWeek())
			return Duration.ZERO;
		
		// Works in whole days and keeps the time of day. For example, Monday (1) chosen from a
		// Friday (5) gives 1 - 5 = -4, plus 7 = 3 days.
		int difference = getChosenDayOfWeek().getValue() - someTime.getDayOfWeek().getValue();
		if (difference < 0)
		{difference += 7;}
		LocalDateTime startOfValidDay = someTime.plus(Duration.ofDays(difference));

		return Duration.between(someTime, startOfValidDay);
	}
	private Duration TillMatchForWeekOfMonth(LocalDateTime someTime)
	{
		if(getChosenWeekOfMonth() == WeekOfMonth.Any || IsWeekOfMonthMatched(someTime))
		{
			return Duration.ZERO;
		}
		//first valid target
		LocalDateTime furtherDate=FirstDayOfChoosenWeekOfMonth(someTime);
		if (furtherDate.compareTo(someTime) < 0)
		{	//already passed in this month, jump to the next month
			YearMonth yearMonthObject = YearMonth.of(someTime.getYear(), someTime.getMonthValue());
			int daysTillEndOfMonth = yearMonthObject.lengthOfMonth() - someTime.getDayOfMonth();
			// Adding the days left plus one lands on the 1st of the next month (from 20 Jan, 31 -
			// 20 + 1 = 12 days gives 1 Feb), and that month's chosen week is used.
			furtherDate=FirstDayOfChoosenWeekOfMonth(someTime.plus(Duration.ofDays((int)daysTillEndOfMonth + 1)));
		}

		int weeksIn8years = 417;
		// Steps by ScheduleValue.weekLength until the candidate lies in the chosen week; after 417
		// steps it returns the no-match sentinel.
		for(int i = 0; i < weeksIn8years; i++)
		{
			if(IsWeekOfMonthMatched(furtherDate))
				return Duration.between(someTime, furtherDate);
			// Move to the next week
			furtherDate = furtherDate.plus(ScheduleValue.weekLength);
		}
		return Duration.ofMillis(Long.MAX_VALUE);
	}
	
	private boolean IsDayOfWeekMatched(LocalDateTime atTime)
	{
		// The wildcard test must come first, since getChosenDayOfWeek throws for the stored -1.
		return  daysData[1] == (byte) Wildcard || getChosenDayOfWeek() == atTime.getDayOfWeek();
	}
	private boolean IsWeekOfMonthMatched(LocalDateTime someDate)
	{
		boolean isWeekOfMonthMatched = false;
		// Forward weeks are compared by day number through FullWeekOfMonth, and tillEnd weeks by
		// days left through ReversedWeekOfMonth; any other value, Any included, matches every
		// date.
		if(getChosenWeekOfMonth().equals(WeekOfMonth.Days1to7) || getChosenWeekOfMonth().equals(WeekOfMonth.Days8to14) ||
				getChosenWeekOfMonth().equals(WeekOfMonth.Days15to21) || getChosenWeekOfMonth().equals(WeekOfMonth.Days22to28) ||
				 getChosenWeekOfMonth().equals(WeekOfMonth.Days29to31))
		{
			isWeekOfMonthMatched = getChosenWeekOfMonth() == FullWeekOfMonth(someDate);
		}
		else if(getChosenWeekOfMonth().equals(WeekOfMonth.Days1to7tillEnd) || getChosenWeekOfMonth().equals(WeekOfMonth.Days8to14tillEnd) ||
				 getChosenWeekOfMonth().equals(WeekOfMonth.Days15to21tillEnd) || getChosenWeekOfMonth().equals(WeekOfMonth.Days22to28tillEnd))
		{
			isWeekOfMonthMatched = getChosenWeekOfMonth() == ReversedWeekOfMonth(someDate);
		}
		else
		{
			isWeekOfMonthMatched = true;
		}
		return isWeekOfMonthMatched;
	}

	private LocalDateTime FirstDayOfChoosenWeekOfMonth(LocalDateTime sometime)
	{
		int chosenDayOfMonth = 0;
		if(getChosenWeekOfMonth().equals(WeekOfMonth.Days1to7))
		{
			chosenDayOfMonth = 1;
		}
		else if(getChosenWeekOfMonth().equals(WeekOfMonth.Days8to14))
		{
			chosenDayOfMonth = 8;
		}
		else if(getChosenWeekOfMonth().equals(WeekOfMonth.Days15to21))
		{
			chosenDayOfMonth = 15;
		}
		else if(getChosenWeekOfMonth().equals(WeekOfMonth.Days22to28))
		{
			chosenDayOfMonth = 22;
		}
		else if(getChosenWeekOfMonth().equals(WeekOfMonth.Days29to31))
		{
			chosenDayOfMonth = 29;
			// A month shorter than 29 days has no such week, so the next month is used; from
			// February of a non-leap year this gives 29 March.
			if (YearMonth.of(sometime.getYear(), sometime.getMonthValue()).lengthOfMonth() < 29)
				sometime = sometime.plusMonths(1);
		}
		else if(getChosenWeekOfMonth().equals(WeekOfMonth.Days1to7tillEnd))
		{
			// First of the last seven days: in a 31-day month, 31 - 6 = 25, covering 25–31.
			chosenDayOfMonth = YearMonth.of(sometime.getYear(), sometime.getMonthValue()).lengthOfMonth() - 6;
		}
		else if(getChosenWeekOfMonth().equals(WeekOfMonth.Days8to14tillEnd))
		{
			chosenDayOfMonth = YearMonth.of(sometime.getYear(), sometime.getMonthValue()).lengthOfMonth() - 13;
		}
		else if(getChosenWeekOfMonth().equals(WeekOfMonth.Days15to21tillEnd))
		{
			chosenDayOfMonth = YearMonth.of(sometime.getYear(), sometime.getMonthValue()).lengthOfMonth() - 20;
		}
		else if(getChosenWeekOfMonth().equals(WeekOfMonth.Days22to28tillEnd))
		{
			chosenDayOfMonth = YearMonth.of(sometime.getYear(), sometime.getMonthValue()).lengthOfMonth() - 27;
		}
		else if(!getChosenWeekOfMonth().equals(WeekOfMonth.Days22to28tillEnd))
		{
			//Element is any
			chosenDayOfMonth = sometime.getDayOfMonth();
		}
		// The time of day comes from the current clock, not from sometime, so the candidate and
		// any delay built from it depend on when the search runs.
		return LocalDateTime.of(LocalDate.of(sometime.getYear(), sometime.getMonthValue(), chosenDayOfMonth), LocalTime.now());
	}

	Duration TimeToEndOfMonth(LocalDateTime someTime) {
		Duration oneDay = Duration.ofDays(1L);
		Duration days = Duration.ZERO;
		// Counts days, the current one included, until adding them leaves the month. From 29 Jan,
		// adding 0, 1 and 2 stays in January and 3 reaches 1 Feb, giving 3. The sub-second part of
		// the time, in milliseconds, is then subtracted.
		while (someTime.plus(days).getMonth() == someTime.getMonth()) {
			days = days.plus(oneDay);
		}
		return days.minus(Duration.ofMillis((someTime.toLocalTime().getNano() / 1000000)));
	}

	WeekOfMonth ReversedWeekOfMonth(LocalDateTime forDate)
	{
		Duration tillEnd = TimeToEndOfMonth(forDate);
		// toDays truncates, so 7 days minus a few milliseconds counts as 6. From 25 Jan the count
		// is 7, matching the last week that FirstDayOfChoosenWeekOfMonth starts at 31 - 6 = 25.
		if(tillEnd.toDays() <= (7L))
		{
			return  WeekOfMonth.Days1to7tillEnd;
		}
		else if(tillEnd.toDays() <= (14L))
		{
			return  WeekOfMonth.Days8to14tillEnd;
		}
		else if(tillEnd.toDays() <= (21L))
		{
			return  WeekOfMonth.Days15to21tillEnd;
		}
		else if(tillEnd.toDays() <= (28L))
		{
			return  WeekOfMonth.Days22to28tillEnd;
		}
		else {
			// More than 28 days remain only on the first days of a long month, for example 1–3
			// January, which get the value 255.
			return  WeekOfMonth.forValue(255);
		}


	}
	WeekOfMonth FullWeekOfMonth(LocalDateTime forDate)
	{
		if(forDate.getDayOfMonth() <= 7)
		{
			return WeekOfMonth.Days1to7;
		}
		else if(forDate.getDayOfMonth() <= 14)
		{
			return WeekOfMonth.Days8to14;
		}
		else if(forDate.getDayOfMonth() <= 21)
		{
			return WeekOfMonth.Days15to21;
		}
		else if(forDate.getDayOfMonth() <= 28)
		{
			return WeekOfMonth.Days22to28;
		}
		else
		{
			return WeekOfMonth.Days29to31;
		}
	}

	boolean IsDayOfMonthMatched(LocalDateTime atTime)
	{
		// A date matches if it fits the start day, fits the end day, or lies between them; when
		// start and end hold the same number, the between test reduces to equality.
		return IsDayOfMonthExactly(getStartDateDayOfMonth(),atTime) || IsDayOfMonthExactly(getEndDateDayOfMonth(),atTime) || IsDayOfMonthBetweenStartAndEnd(atTime);
	}
	private boolean IsDayOfMonthExactly(DayOfMonth day, LocalDateTime atTime)
	{
		// Handles the Any, Even, Odd and Last markers, and otherwise compares the day number with
		// the stored value.
		return  (day.equals(DayOfMonth.Any)) ||
				(day.equals(DayOfMonth.Even) && (atTime.getDayOfMonth()%2==0)) ||
				(day.equals(DayOfMonth.Odd) && (atTime.getDayOfMonth()%2==1))||
				(day.equals(DayOfMonth.Last) && (YearMonth.of(atTime.getYear(), atTime.getMonthValue()).lengthOfMonth() == atTime.getDayOfMonth()))||
				atTime.getDayOfMonth() == (byte)day.getValue();
	}
	boolean IsDayOfMonthBetweenStartAndEnd(LocalDateTime atTime)
	{
		// Uses DayOfMonth ordering. When start comes after end, the range wraps past the month
		// end, so start 25 and end 5 match days 25 onward and days 1–5.
		return	(getStartDateDayOfMonth().compareTo(getEndDateDayOfMonth()) <= 0) ?
				// startDay <=     now  <=       endDay
				(            atTime.getDayOfMonth() >= (byte)getStartDateDayOfMonth().getValue()) && (atTime.getDayOfMonth() <= (byte)getEndDateDayOfMonth().getValue())
				:
				//inverted range, start day after end day
				(            atTime.getDayOfMonth() >= (byte)getStartDateDayOfMonth().getValue()) || (atTime.getDayOfMonth() <= (byte)getEndDateDayOfMonth().getValue()
		);
	}

	boolean IsMonthOfYearMatched(LocalDateTime atTime)
	{
		return IsMonthOfYearExactly(getStartDateMonthOfYear(), atTime) || IsMonthOfYearExactly(getEndDateMonthOfYear(), atTime) || IsMonthOfYearBetween(atTime);
	}
	boolean IsMonthOfYearBetween(LocalDateTime atTime)
	{
		// An Any bound leaves that side open: start Any with end June matches January to June.
		// There is no wrapping case, so when the start month is after the end month, only the
		// exact months still match, through IsMonthOfYearExactly.
		return	(getStartDateMonthOfYear().equals(Month.Any) && getEndDateMonthOfYear().compareTo(Month.forValue(atTime.getMonthValue())) >= 0)  ||
				( getStartDateMonthOfYear().compareTo(Month.forValue(atTime.getMonthValue())) <= 0  &&             getEndDateMonthOfYear().equals(Month.Any)) ||
				// startMonth <=     now  <=       endMonth
				( getStartDateMonthOfYear().compareTo(Month.forValue(atTime.getMonthValue())) <= 0  && getEndDateMonthOfYear().compareTo(Month.forValue(atTime.getMonthValue())) >= 0);
	}
	boolean IsMonthOfYearExactly(Month month, LocalDateTime atTime)
	{
		return month.equals(Month.Any) ||
				atTime.getMonthValue() == (byte) month.getValue()||
				(month.equals(Month.Even) && (atTime.getMonthValue() % 2 == 0)) || (month.equals(Month.Odd) && (atTime.getMonthValue() % 2 == 1))
				;
	}

	// Returns the duration between the next matching day of month and someTime
	Duration TillMatchForDayOfMonth(LocalDateTime someTime)
	{
		int lastMonthOfYear = 12;
		if(IsDayOfMonthMatched(someTime))
		{
			return  Duration.ZERO;
		}
		// startOfValidDay is set by the branch that applies. The second branch assigns it inside
		// its own condition when the chosen day exists this month and is still ahead, so that
		// branch has an empty body.
		LocalDateTime startOfValidDay = LocalDateTime.MIN;

		// Only the start day's marker selects this branch. Odd and Even target the 1st plus the
		// current day number, which is the next midnight and has the other parity: Even from 3 Jan
		// gives 1 Jan + 3 = 4 Jan. On the month's last day, Odd adds the month length and Even one
		// more: Even on 31 Jan gives 1 Jan + 32 = 2 Feb.
		if(getStartDateDayOfMonth().equals(DayOfMonth.Odd) || getStartDateDayOfMonth().equals(DayOfMonth.Even) || getStartDateDayOfMonth().equals(DayOfMonth.Last))
		{
			int daysInSomeTimeMonth = YearMonth.of(someTime.getYear(), someTime.getMonthValue()).lengthOfMonth();
			int daysFromStartOfMonth = 0;
			if(someTime.getDayOfMonth() < daysInSomeTimeMonth)
			{
				daysFromStartOfMonth = someTime.getDayOfMonth();
			}
			else
			{
				if(getStartDateDayOfMonth().equals(DayOfMonth.Odd))
				{
					daysFromStartOfMonth = daysInSomeTimeMonth;
				}
				else
				{
					daysFromStartOfMonth = daysInSomeTimeMonth + 1;
				}
			}
			if(getStartDateDayOfMonth().equals(DayOfMonth.Last))
			{
				// Last overrides the count with length - 1, which is the month's last day at
				// midnight.
				daysFromStartOfMonth = daysInSomeTimeMonth - 1;
			}
			startOfValidDay = LocalDateTime.of(LocalDate.of(someTime.getYear(), (byte)someTime.getMonthValue(),1), LocalTime.MIN).plus(Duration.ofDays(daysFromStartOfMonth));
			return Duration.between(someTime, startOfValidDay);
		}
		else if(IsDateValid(someTime.getYear(),(byte)someTime.getMonthValue(),getStartDateDayOfMonth(), startOfValidDay) && (startOfValidDay = LocalDateTime.of(LocalDate.of(someTime.getYear(), someTime.getMonthValue(), getStartDateDayOfMonth().getValue()), LocalTime.MIN)).compareTo(someTime) > 0)
		{
		}
		else if(someTime.getMonthValue() >= 12 && (IsDateValid(someTime.getYear() + 1,(byte)1, getStartDateDayOfMonth(), startOfValidDay)))
		{	//valid in January of the next year
			startOfValidDay = LocalDateTime.of(LocalDate.of(someTime.getYear() + 1, 1, getStartDateDayOfMonth().getValue()), LocalTime.MIN);
		}
		else if(IsDateValid(someTime.getYear(), (byte) (someTime.getMonthValue() + 1), getStartDateDayOfMonth(), startOfValidDay))
		{	//valid in the next month
			startOfValidDay = LocalDateTime.of(LocalDate.of(someTime.getYear(), someTime.getMonthValue() + 1, getStartDateDayOfMonth().getValue()), LocalTime.MIN);
		}
		else
		{
			// Reached when neither this month nor the next has the chosen day ahead. With 30
			// chosen at 31 Jan, 30 Jan has passed and February has no 30th, so the target is 1 Jan
			// next year.
			startOfValidDay = LocalDateTime.of(LocalDate.of(someTime.getYear() + 1, 1,1), LocalTime.MIN);
		}
		return Duration.between(someTime, startOfValidDay);
	}
	Duration TillMatchForMonth(LocalDateTime someTime)
	{
		if(IsMonthOfYearMatched(someTime))
		{
			return Duration.ZERO;
		}
		LocalDateTime startOfValidMonth = LocalDateTime.MIN;

		if(getStartDateMonthOfYear().equals(Month.Even) || getStartDateMonthOfYear().equals(Month.Odd))
		{
			// Even and Odd step to the 1st of the next month, whose parity differs; December rolls
			// to 1 January of the next year.
			if(someTime.getMonth().getValue() == 12)
 			{
				 startOfValidMonth = LocalDateTime.of(LocalDate.of(someTime.getYear() + 1, 1,1), LocalTime.MIN);
			}
			else
			{
				 startOfValidMonth = LocalDateTime.of(LocalDate.of(someTime.getYear(), (byte)someTime.getMonth().getValue() + 1,1), LocalTime.MIN);
			}
		}
		else
		{
			startOfValidMonth = LocalDateTime.of(LocalDate.of(someTime.getYear(), (byte)getStartDateMonthOfYear().getValue(),1), LocalTime.MIN);
		}
		// A fixed start month is tried this year first and moves to next year if it has passed;
		// start March queried on 10 Jul 2025 gives 1 Mar 2026.
		if(startOfValidMonth.isBefore(someTime))
		{
		 	startOfValidMonth = LocalDateTime.of(LocalDate.of(someTime.getYear() + 1, (byte)getStartDateMonthOfYear().getValue(),1), LocalTime.MIN);
		}
		return Duration.between(someTime, startOfValidMonth);
	}
	Duration TillMatchForYear(LocalDateTime someTime)
	{
		// Only the start year is considered. A start year already in the past returns the no-match
		// sentinel; a future one waits until 1 January of that year.
		if(getStartDateYear() == Wildcard16bit || someTime.getYear() == getStartDateYear())
			return Duration.ZERO;
		LocalDateTime startOfValidYear = LocalDateTime.of(LocalDate.of(getStartDateYear(), 1,1), LocalTime.MIN);
		if(startOfValidYear.isBefore(someTime))
			return Duration.ofMillis(Long.MAX_VALUE);
		return Duration.between(someTime, startOfValidYear);
	}
	private boolean IsDateValid(int year, byte month, DayOfMonth day, LocalDateTime date)
	{
		try
		{
			// Only the boolean reaches callers: date is a local copy of the reference, so
			// assigning it here leaves the caller's variable unchanged.
			date = LocalDateTime.of(LocalDate.of(year, month, day.getValue()), LocalTime.MIN);
			return true;
		}
		catch (Exception e)
		{date = LocalDateTime.MAX;
			return false;
		}

	}
}
