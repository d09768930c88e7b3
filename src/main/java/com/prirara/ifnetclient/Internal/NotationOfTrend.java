/*
 * Decodes a list of serialized trend forms into a Trend. The first form must carry the TrendData
 * marker and holds the guid in data[0] and the first sequence number in data[1]. The second form
 * holds a timestamp array and a sample array. Each sample's bytes become a DataStructure (type
 * byte, 16-bit size, reversed payload), are converted to a double, and are grouped into series
 * that close at every time-change or log-status sample. Sequence numbers are assigned one per
 * sample from the first number, and any failure is printed and turned into a null result.
 */
package com.prirara.ifnetclient.Internal;

import com.prirara.ifnetclient.model.TrendModels.Trend;
import com.prirara.ifnetclient.model.TrendModels.TrendSample;
import com.prirara.ifnetclient.model.TrendModels.TrendSeries;
import com.prirara.ifnetclient.utils.OutObject;
import com.prirara.nE2Link.datatypes.BInt64;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;
import com.prirara.serialization.internal.InvalidCastException;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

import javax.baja.nre.util.Array;
import javax.baja.nre.util.ByteBuffer;

public final class NotationOfTrend
{
	private static LocalDateTime ConvertTimeStamp(long javaTime)
	{
		// The input is divided by 1,000,000 before being read as epoch milliseconds, so it is
		// counted in nanoseconds. For example, 1,000,000,000 gives 1000 ms, one second past the
		// epoch, shown in the JVM's default zone.
		return LocalDateTime.ofInstant(Instant.ofEpochMilli(javaTime / 1000000L), 
																	TimeZone.getDefault().toZoneId());
	}
	
	/**
	 * Needs at least two forms; a shorter list throws IndexOutOfBoundsException, which the catch
	 * below turns into null like every other decoding error.
	 */
	public Trend ExtractTrend(ArrayList<SerializableForm> dataForms)
	{
		try
		{
			if (dataForms.get(0).data == null ||
					dataForms.get(0).marker != DataMarker.TrendData)
				throw new IllegalArgumentException("wrong marker / empty data");
			// Casting an Object to long unboxes it as a Long, so data[1] must be a Long object or
			// the cast throws and null is returned.
			long fSequenceNumber = (long)dataForms.get(0).data[1];
			// The deserializer gives both arrays as Array: the times as Int64 values, and each
			// sample as an Array holding its bytes.
			Object[] times = ((Array<?>)dataForms.get(1).data[0]).array();
			Object[] samples = ((Array<?>)dataForms.get(1).data[1]).array();
			long[] timestamps = new long[times.length];
			DataStructure[] dataArray = new DataStructure[samples.length];
			// The loop is bounded by the sample count, so times needs at least as many entries as
			// samples; a shorter times array throws inside the try.
			for (int i = 0; i < samples.length; i++)
			{
				timestamps[i] = ((BInt64)times[i]).longValue();
				dataArray[i] = DataStructure.ConvertFromObject(((Array<?>)samples[i]).get(0));
			}
			// Receives the running sequence number from CreateTrendSeries, which leaves it one
			// past the last sample's number.
			OutObject<Long> LastKnownSequenceNumber = new OutObject<Long>();
			ArrayList<TrendSeries> series = CreateTrendSeries(fSequenceNumber, timestamps, dataArray, LastKnownSequenceNumber);
			long lastSequenceNumber = ((long)LastKnownSequenceNumber.outArgValue);
			
			Trend trend = new Trend(series);
			
			trend.setGuid(dataForms.get(0).data[0].toString());
			trend.setLastSequenceNumber(lastSequenceNumber);
			
			return trend;
		}
		catch (RuntimeException | IOException | InvalidCastException e)
		{
			System.out.println("failed to deserialize trend data: " + e);
			return null;
		}
	}
	
	private ArrayList<TrendSeries> CreateTrendSeries(long fSequenceNumber, long[] timestamps, DataStructure[] dataArray, OutObject<Long> LastKnownSequenceNumber) throws IOException, InvalidCastException
	{
		// Sequence trace: with a first number of 100 and three samples, the counter becomes 101,
		// 102 and 103, the samples get 100, 101 and 102, and 103 is reported as the last sequence
		// number.
		LastKnownSequenceNumber.outArgValue = fSequenceNumber;
		
		ArrayList<TrendSeries> series = new ArrayList<TrendSeries>();
		TrendSeries trendSeries = new TrendSeries(new ArrayList<TrendSample>());
		
		for (int sampleIdx = 0; sampleIdx < dataArray.length; sampleIdx++)
		{
			LastKnownSequenceNumber.outArgValue++;
			
			// A time-change or log-status sample is stored as the last sample of the current
			// series, which is then closed. For the types double, timeChange, double the result is
			// two series: [double, timeChange] and [double].
			if (HasSampleTimeChanged(dataArray, sampleIdx))
			{
				trendSeries.AddSample(new TrendSample(
						ConvertTimeStamp(timestamps[sampleIdx]), LastKnownSequenceNumber.outArgValue - 1,
						ConvertedValue(dataArray, sampleIdx), false, true));
				series.add(trendSeries);
				trendSeries = new TrendSeries(new ArrayList<TrendSample>());
			}
			else if (HasSampleBacnetEvent(dataArray, sampleIdx))
			{
				trendSeries.AddSample(new TrendSample(
						ConvertTimeStamp(timestamps[sampleIdx]), LastKnownSequenceNumber.outArgValue - 1,
						ConvertedValue(dataArray, sampleIdx), true, false));
				series.add(trendSeries);
				trendSeries = new TrendSeries(new ArrayList<TrendSample>());
			}
			else
				trendSeries.AddSample(new TrendSample(
						ConvertTimeStamp(timestamps[sampleIdx]), LastKnownSequenceNumber.outArgValue - 1,
						ConvertedValue(dataArray, sampleIdx), false, false));
		}
		
		// Skips an empty trailing series, so empty sample input yields an empty list rather than
		// one empty series.
		if (!trendSeries.getSamples().isEmpty())
			series.add(trendSeries);
		
		return series;
	}
	
	/**
	 * An unknown type byte leaves type null, so this check and the log-status check return false
	 * for it.
	 */
	boolean HasSampleTimeChanged(DataStructure[] dataArray, int sampleIdx)
	{
		return dataArray[sampleIdx].type == DataType.timeChange;
	}
	
	boolean HasSampleBacnetEvent(DataStructure[] dataArray, int sampleIdx)
	{
		return dataArray[sampleIdx].type == DataType.logStatus;
	}
	
	/**
	 * Booleans map to 1.0 or 0.0, time-change and double payloads are read as doubles, and log
	 * status is read as an int. Other known types throw InvalidCastException, and a null type from
	 * an unknown byte throws NullPointerException.
	 */
	double ConvertedValue(DataStructure[] dataArray, int sampleIdx) throws IOException, InvalidCastException
	{
		double value;
		
		if (dataArray[sampleIdx].type.getValue() == DataType.bool.getValue())
			value = !ToBoolean(dataArray[sampleIdx].data) ? 0 : 1;
		else if (dataArray[sampleIdx].type.getValue() == DataType.timeChange.getValue())
			value = (ToDouble(dataArray[sampleIdx].data));
		else if (dataArray[sampleIdx].type.getValue() == DataType.logStatus.getValue())
			value = (BacnetStatusConverter(dataArray[sampleIdx].data));
		else if (dataArray[sampleIdx].type.getValue() == DataType.double_Keyword.getValue())
			value = (ToDouble(dataArray[sampleIdx].data));
		else
			throw new InvalidCastException("Unsupported type");
		
		return value;
	}
	
	private double ToDouble(byte[] data) throws IOException
	{
		ByteBuffer stream = new ByteBuffer(data, data.length);
		return stream.readDouble();
	}
	
	private boolean ToBoolean(byte[] data) throws IOException
	{
		ByteBuffer stream = new ByteBuffer(data, data.length);
		return stream.readBoolean();
	}
	
	private int ToInt32(byte[] data) throws IOException
	{
		ByteBuffer stream = new ByteBuffer(data, data.length);
		return stream.readInt();
	}
	
	private double BacnetStatusConverter(byte[] dataArray) throws IOException
	{
		// The status payload may be shorter than an int, so it is padded to four bytes before four
		// bytes are read.
		int statusCombination = 4;
		dataArray = PadByteArray(dataArray, statusCombination);
		int flags = ToInt32(dataArray);
		return flags;
	}
	
	/**
	 * Pads with trailing zeros: [0x05] becomes [0x05, 0, 0, 0]. Arrays already four or more bytes
	 * long are returned unchanged, and readInt uses only their first four bytes.
	 */
	byte[] PadByteArray(byte[] inputByteArray, int statusCombination)
	{
		if (inputByteArray.length >= statusCombination)
			return inputByteArray;
		
		byte[] paddedByteArray = new byte[statusCombination];
		System.arraycopy(inputByteArray, 0, paddedByteArray, 0, inputByteArray.length);
		
		return paddedByteArray;
	}
	
	/**
	 * Parsed form of one sample: byte 0 is the type code, bytes 1 and 2 the big-endian size, and
	 * the rest the payload. The data length comes from the array length; size is not used to bound
	 * it.
	 */
	private static class DataStructure
	{
		/**
		 * Always replaced in the constructor; it is null there when the type byte has no mapping.
		 */
		public DataType type = DataType.values()[0];
		public short size;
		public byte[] data;
		
		private DataStructure(byte[] bytes)
		{
			if (bytes == null || bytes.length < 3)
			{
				throw new IllegalArgumentException("Invalid byte array.");
			}
			
			this.type = DataType.forValue(bytes[0]);
			// Masking the low byte stops sign extension: bytes 0x01 and 0x80 give 0x0180 = 384,
			// whereas without the mask the OR would give -128.
			this.size = (short)((bytes[1] << 8) | (bytes[2] & 0xFF));
			this.data = new byte[bytes.length - 3];
			
			// payload bytes are stored in reverse order
			int i = 3;
			// Reverses the payload: input [type, s1, s0, A, B, C] yields data [C, B, A], so the
			// reads above see the bytes in reverse order.
			for (int j = bytes.length - 1; j >= 3; j--)
			{
				this.data[j - 3] = bytes[i];
				i++;
			}
		}

        /**
         * Accepts only a byte[]; any other object, including null, throws ClassCastException,
         * which ExtractTrend turns into null.
         */
        public static DataStructure ConvertFromObject(Object objectType)
		{
			boolean isByteArray = (objectType instanceof byte[]);
			byte[] byteArray = isByteArray ? (byte[])objectType : null;
			
			if (isByteArray)
			{
				return new DataStructure(byteArray);
			}
			else
			{
				throw new ClassCastException("Cannot convert object to DataStructure.");
			}
		}
	}
	
	private enum DataType
	{
		statusFlag((byte)1),
		null_Keyword((byte)2),
		bool((byte)3),
		double_Keyword((byte)4),
		enumerated((byte)5),
		unsigned((byte)6),
		integer((byte)7),
		bitstring((byte)8),
		failure((byte)9),
		timeChange((byte)10),
		logStatus((byte)11);

        public static final int SIZE = Byte.SIZE;

        private byte byteValue;
		
		DataType(byte value)
		{
			byteValue = value;
			// Each constant registers itself so that forValue can look it up by its byte code.
			getMappings().put(value, this);
		}

        private static HashMap<Byte, DataType> mappings;
		/**
		 * Enum constants are built before the class's other static fields are set up, so the map
		 * is created on first use from a constructor. Because mappings has no initializer, the
		 * filled map is not reset afterwards.
		 */
		private static HashMap<Byte, DataType> getMappings()
		{
			if (mappings == null)
			{
				synchronized (DataType.class)
				{
					if (mappings == null)
					{
						mappings = new HashMap<Byte, DataType>();
					}
				}
			}
			return mappings;
		}

		/**
		 * Returns null for a byte with no constant, for example 0 or 12.
		 */
		public static DataType forValue(byte value) 
		{
            return getMappings().get(value);
		}
		
		public byte getValue()
		{
			return byteValue;
		}
	}
}
