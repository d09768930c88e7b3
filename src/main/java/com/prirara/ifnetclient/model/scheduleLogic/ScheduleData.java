/*
 * Converts schedules to and from flat Object arrays for marshalling. Irregular-day schedules go
 * out through IrregularDaysNotation and come back through ParseIrregularDay and Create, which
 * rebuild the schedule from its simple class name and then apply the raw data. Weekly schedules
 * use a four-slot layout that ParseRegularWeek reads back, and lexicon tables use a five-slot
 * layout. Failures are reported as null, an empty record or false.
 */
package com.prirara.ifnetclient.model.scheduleLogic;

import com.prirara.ifnetclient.utils.OutObject;
import com.prirara.nE2Link.schedules.BNanoSchedule;

import java.util.Hashtable;

/**
 * Static class converting {@link ISchedule}s to and from marshaled data, using the {@link RawIScheduleData} data
 */
public final class ScheduleData
{

	public static Object[] WeeklyNotation(BNanoSchedule weekly, long withPersistentId, Class withOutputType)
	{

		RawIScheduleData rawData = weekly.ExtractRawData();

		// Layout is persistent id, event times, event values, then the simple name of the output
		// type; ParseRegularWeek reads slots 1 and 2.
		Object[] data = new Object[4];

		data[0] = withPersistentId;

		data[1] = rawData.eventsTimes;

		data[2] = rawData.eventsValues;

		data[3] = withOutputType.getSimpleName();

		return data;

	}

	public static Object[] IrregularDaysNotation(ISchedule eventData) {

		RawIScheduleData rawData = eventData.ExtractRawData();

		// Layout is simple class name, schedule name, days definition, times, values, then
		// priority; ParseIrregularDay reads the same slots, and the class name becomes the typeId
		// that Create matches.
		Object[] data = new Object[6];

		data[0] = (eventData.getClass().getSimpleName());

		data[1] = eventData.getScheduleName();

		data[2] = rawData.daysDefinition;

		data[3] = rawData.eventsTimes;

		data[4] = rawData.eventsValues;

		data[5] = eventData.getPriority();

		return data;

	}

    /**
     * Creates a schedule out of given raw data. Returns null if it cannot be created.
     */
     public static ISchedule ExtractExceptionalDay(RawIScheduleData compressedData) {

		ISchedule created = null;

		try {

			created = Create(compressedData);

			// Any exception from Create, e.g. an unknown typeId, or from applying the data yields
			// null.
			created.ApplyRawData(compressedData);

		}
		catch (Exception e) {

			created = null;

		}

		return created;

	}

	static ISchedule Create(RawIScheduleData compressedData) throws Exception {

		if(compressedData.typeId.equals("ExceptionalDays")) {

			return new ExceptionalDays();

		}

		if (compressedData.typeId.equals("DaysFromCalendar")) {

			return new DaysFromCalendar();

		}

		throw new Exception("Not supported type of irregular day. typeId = " + compressedData.typeId);

	}

    /**
     * Creates schedules out of given raw data
     */
     public static boolean ExtractExceptionalDays(RawIScheduleData[] exceptionalDaysData, ISchedule[] instantiated) {


	     // instantiated must be at least as long as the input; entries that fail to extract are
	     // left null, and the result is true in every case.
	     for(int i = 0; i < exceptionalDaysData.length; i ++) {

	    	 ISchedule newInstance = ExtractExceptionalDay(exceptionalDaysData[i]);

			 instantiated[i] = newInstance;

	     }

	     return true;

	}

     public static RawIScheduleData ParseIrregularDay(Object[] data) {

		RawIScheduleData rawData = RawIScheduleData.Empty;

		try
         {
    	     // The priority slot is optional; arrays with fewer than six entries get 16.
    	     Byte withPriority = ((data.length >= 6)? ((Byte)data[5]).byteValue(): (byte)16);

    	 	 rawData = new RawIScheduleData(String.valueOf(data[0]), ScheduleData.ExtractUints(data[3]), ExtractDoubles(data[4]), data[2], (String) data[1], withPriority);

         }
         catch (Exception e)
         {
         }

         // Any failed cast leaves RawIScheduleData.Empty, whose typeId "Empty" makes Create throw,
         // so ExtractIrregularSchedule then returns null.
         return rawData;

	}

     /**
      * Extract from given data any schedule. In case of any internal exception, returns null
      */
     public static ISchedule ExtractIrregularSchedule(Object[] data) {

		ISchedule extracted = null;

		try {

	 		RawIScheduleData rawData = ParseIrregularDay(data);

	 		extracted = Create(rawData);

	 		extracted.ApplyRawData(rawData);

		}
		catch (Exception e) {

			extracted = null;

		}

		return extracted;

	}

    private static long[] ExtractUints(Object wrapper) {

		// Only an Object[] of boxed Long is read; a primitive long[] is not an Object[] and yields
		// an empty table, and a null element throws on unboxing.
		Object[] asObjectsTable = (wrapper instanceof Object[]? (Object[])wrapper : null);

		if (null != asObjectsTable) {

			long[] casted = new long[asObjectsTable.length];

			for(int i = 0; i < casted.length; i ++) {

				casted[i] = (Long)asObjectsTable[i];

			}

			return casted;

		}

		return new long[0];

	}

    private static double[]ExtractDoubles(Object wrapper) {

		Object[] asObjectsTable = (wrapper instanceof Object[]? (Object[])wrapper : null);

		if (null != asObjectsTable) {

			double[] casted = new double[asObjectsTable.length];

			for(int i = 0; i < casted.length; i ++) {

				casted[i] = (Double)asObjectsTable[i];

			}

			return casted;

		}

		return new double[0];

	}

    /**
     * Packs given lexicon entries with given id into data to be marshaled
     */
    public static Object[] ScheduleLexiconData(Hashtable basicData, String lexiconId)
    {

		int lexiconLength = basicData.size();

		Object[] keys = new Object[lexiconLength];

		String[]displayNames = new String[lexiconLength];

	    int index = 0;

	    for (Object choice : basicData.keySet()) {

	    	keys[index] = choice;

	        displayNames[index] = basicData.get(choice).toString();

			index ++;

	    }

		// Slots are byte -1, lexicon id, the text "null", keys, then display names; keys and names
		// share an index taken from the hashtable's iteration order.
		Object[] data = {Byte.valueOf((byte)(-1)), lexiconId, "null",
				keys,
				displayNames};

		return data;

	}

    public static boolean ParseRegularWeek(Object[] freshData, OutObject<RawIScheduleData> parsed) {

		try
		{
			// Requires at least the four slots written by WeeklyNotation; the message is printed,
			// and the thrown exception lands in the catch, giving false.
			if (freshData.length < 4) {

				System.out.println(String.format("[ScheduleData.ParseRegularWeek] Wrong data size in schedule form: %1$s", freshData.length));

				throw new IllegalArgumentException();

			}

			parsed.outArgValue = new RawIScheduleData(BNanoSchedule.class.toString(), ExtractUints(freshData[1]), ExtractDoubles(freshData[2]), null, "Regular Week");

			return true;

		}
		catch (Exception e) {

			parsed.outArgValue = null;

			return false;

		}

	}

    public static boolean ExtractLexicon(Object[] freshData, Hashtable result, OutObject<String> id)
    {

		try {

			Object[] keys = (Object[])freshData[3];

			String[] displayNames = (String[])freshData[4];

			// The table is cleared only after both casts succeed; if the names array is shorter
			// than the keys, the entries already put remain when false is returned.
			result.clear();

			for (int i =0; i < keys.length; i ++) {

				result.put(keys[i], displayNames[i]);

			}

			id.outArgValue = (freshData[1] == null? null : freshData[1].toString());

			return true;

		}
		catch (Exception e){

			result = null;

			id.outArgValue = "";

			return false;

		}

	}

}
