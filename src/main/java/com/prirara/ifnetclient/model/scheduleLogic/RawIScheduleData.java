package com.prirara.ifnetclient.model.scheduleLogic;

/**
 * Structure to store raw schedule data. This structure is being used at
 * {@link ISchedule#ExtractRawData()} and {@link ISchedule} to serialize/deserialize considered event.
 */
public class RawIScheduleData
{

	/**
	 * Type identifier of the schedule
	 */
	public String typeId;

	/**
	 * Configuration of the considered {@link IrregularDays} days
	 */
	public Object daysDefinition;

	/**
	 * Name of the scheduler
	 */
	public String name;

	/**
	 * BACnet priority, 16 by default
	 */
	public byte bacnetPriority;

	/**
	 * Paired index by index with eventsValues, so both arrays must have the same length.
	 */
	public long[] eventsTimes;

	public double[] eventsValues;

	/**
	 * Class constructor
	 * @param ofType Type identifier of this object
	 * @param times Marshallable table of some times
	 * @param values Must always match the above table
	 * @param definition Specific configuration (week days, weeks of month, granularity or whatever)
	 * @param withName User friendly name meaningful in given industry, business or whatever
	 */

	public RawIScheduleData(String ofType, long[] times, double[] values, Object definition, String withName)
	{
		this(ofType, times, values, definition, withName, (byte)16);

	}

	/**
	 * Class constructor
	 * @param ofType Type identifier of this object
	 * @param times Marshallable table of some times
	 * @param values Must always match the above table
	 * @param definition Specific configuration (week days, weeks of month, granularity or whatever)
	 * @param withName User friendly name meaningful in given industry, business or whatever
	 * @param withPriority BACnet priority of the commands
	 */
	public RawIScheduleData(String ofType, long[] times, double[] values, Object definition, String withName, byte withPriority)
	{
		typeId = ofType;

		eventsTimes = times;

		eventsValues = values;

		daysDefinition = definition;

		name = withName;

		bacnetPriority = withPriority;

	}

	/**
	 * A single shared instance with public mutable fields. Changing it affects every holder.
	 */
	public static RawIScheduleData Empty = new RawIScheduleData("Empty", new long[0], new double[0], new Object[0], "");

}
