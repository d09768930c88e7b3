/*
 * Decodes a little-endian stream of values, each led by a one-byte DataType code. Deserialize
 * reads the code and dispatches to a reader; the container readers (objects, arrays, forms,
 * collections) call Deserialize again for every element, so nested values recurse through the same
 * entry point. All readers share one ByteBuffer, so each call consumes bytes and the next starts
 * where it stopped. Counts read from the input are checked against the buffer length before arrays
 * are allocated.
 */
package com.prirara.serialization.internal;

import com.prirara.nE2Link.datatypes.BInt64;
import com.prirara.nE2Link.datatypes.BUInt64;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableCollection;
import com.prirara.serialization.SerializableForm;

import java.io.DataInput;
import java.io.IOException;
import java.nio.ByteOrder;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Collections;

import javax.baja.nre.util.Array;
import javax.baja.nre.util.ByteBuffer;

public class Deserializer {
    private final ByteBuffer stream;

    public Deserializer(byte [] bytes) {
        stream = new ByteBuffer(bytes);
        // Makes multi-byte reads from stream little-endian; ReadInt64, ReadUInt64 and the numeric
        // readers rely on this.
        stream.setBigEndian(false);
    }

    public final Object Deserialize() throws EndOfStreamException, InvalidCastException, IOException {
        DataType.Type lastHeader = DataType.Type.Undefined;
        DataType.Type header = DataType.Type.Undefined;
        // Bytes that map to Undefined (code 0x00) are skipped as padding before a header.
        do {
            int nextByte = stream.readByte();

            if (nextByte == -1) {
                throw new EndOfStreamException();
            }

            header = DataType.Type.forValue((byte) nextByte);
        } while (header == DataType.Type.Undefined);

        switch (header) {
            case Null:
                return null;
            case Boolean:
                return ReadBoolean();
            case Double:
                return ReadDouble();
            case Marker:
                return ReadMarker();
            case Collection:
                return ReadCollection();
            case Form:
                return ReadForm();
            case String:
                return ReadString();
            case Time:
                return ReadTime();
            case Type:
                return ReadType();
            case Byte:
                return ReadByte();
            case UInt16:
                return ReadUInt16();
            case Int16:
                return ReadInt16();
            case UInt32:
                return ReadUInt32();
            case Int32:
                return ReadInt32();
            case Int64:
                return ReadInt64();
            case UInt64:
                return ReadUInt64();
            case Float:
                return ReadFloat();
            case ShortObject:
                return ReadObject(true);
            case Object:
                return ReadObject();
            // End is returned as a value so that DeserializeNextObject can spot the end of a pair
            // list.
            case End:
                return DataType.Type.End;
            case Array:
                return ReadArray();
            default:
                throw new UnsupportedOperationException(String.format("Not implemented DataType %1$s %2$s", "header", header));
        }


    }

    public final SerializableCollection ReadCollection() throws InvalidCastException, EndOfStreamException, IOException {

        SerializableCollection collection = new SerializableCollection();
        // The next value must be an Array whose elements are all SerializableForm, or the casts
        // throw.
        Object [] items = ((Array) Deserialize()).array();

        for (Object form: items
             ) {
            collection.Add((SerializableForm) form);
        }

        return collection;
    }

    public final SerializableForm ReadForm() throws EndOfStreamException, InvalidCastException, IOException {
        SerializableForm result = new SerializableForm();
        // The next value must be an Array of at least three items: marker, data Array, then
        // element collection, in that order.
        Object [] items = ((Array) Deserialize()).array();
        result.marker = (DataMarker) items[0];
        result.data = ((Array) items[1]).array();
        result.elements = (SerializableCollection) items[2];
        return result;
    }
    private DataMarker ReadMarker() throws IOException {
        return DataMarker.forValue(stream.readByte());
    }
    private byte ReadByte() throws IOException {
        return stream.readByte();
    }

    /**
     * Input must hold exactly eight bytes, read most significant first. flip sets the limit to
     * eight and the position to zero; without it getLong would start past the data and underflow.
     */
    public static long bytesToLong(byte[] bytes) {
        java.nio.ByteBuffer buffer = java.nio.ByteBuffer.allocate(Long.SIZE / Byte.SIZE);
        buffer.put(bytes);
        buffer.flip();//need flip
        return buffer.getLong();
    }
    private LocalDateTime ReadTime() throws IOException {
        long timeStamp = stream.readLong();
        LocalDateTime localDateTime = unixTimeFromNetTicks(timeStamp, ZoneId.of("UTC"));
        return localDateTime;
    }

    public static final long NET_TICKS_PER_MILLISECOND = 10_000L;
    public static final long NET_TO_UNIX_EPOCH_OFFSET_TICKS = 621_355_968_000_000_000L;
    public static final long NET_TO_UNIX_EPOCH_OFFSET_MILLIS = 62_135_596_800_000L;

    public static LocalDateTime unixTimeFromNetTicks(long netTicks, ZoneId zone) {
        // Ticks are 100 ns units counted from year 1; subtracting the offset rebases them on 1970.
        // Example: 621_355_968_000_000_000 ticks gives 0 ms, that is 1970-01-01T00:00 in UTC.
        // Integer division drops sub-millisecond ticks.
        long unixMillis = ((netTicks - NET_TO_UNIX_EPOCH_OFFSET_TICKS) / NET_TICKS_PER_MILLISECOND);
        LocalDateTime localDateTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(unixMillis), zone);
        return localDateTime;
    }

    public static long netTicksFromUnixTime(LocalDateTime localDateTime, ZoneId zone) {
        ZonedDateTime zdt = localDateTime.atZone(zone);
        long unixMillis = zdt.toInstant().toEpochMilli();
        // Inverse of unixTimeFromNetTicks, exact only to the millisecond.
        long netTicks = ((unixMillis * NET_TICKS_PER_MILLISECOND) + NET_TO_UNIX_EPOCH_OFFSET_TICKS);
        return netTicks;
    }

    private LocalDate readExternalLocalDate(DataInput in) throws IOException
    {
        int year = in.readInt();
        int month = in.readByte();
        int dayOfMonth = in.readByte();
        return LocalDate.of(year, month, dayOfMonth);
    }

    /**
     * A negative byte marks the last field present, stored as its bitwise complement; fields after
     * it are zero. Example: a first byte of -11 gives hour ~(-11) = 10 and the time 10:00.
     */
    private LocalTime readExternalLocalTime(DataInput in) throws IOException{
        int hour = in.readByte();
        int minute = 0;
        int second = 0;
        int nano = 0;
        if (hour < 0) {
            hour = ~hour;
        } else {
            minute = in.readByte();
            if (minute < 0) {
                minute = ~minute;
            } else {
                second = in.readByte();
                if (second < 0) {
                    second = ~second;
                } else {
                    nano = in.readInt();
                }
            }
        }
        return LocalTime.of(hour, minute, second, nano);
    }
    private boolean ReadBoolean() throws IOException {
        return stream.readBoolean();
    }
    private short ReadUInt16() throws IOException {
        // readUnsignedShort gives 0..65535, and the short cast wraps values from 32768 up to
        // negatives; callers mask with 0xFFFF to get the count back, as ReadString does.
        return (short) stream.readUnsignedShort();
    }
    private long ReadUInt32() throws IOException {
        // Masking widens the signed int to its unsigned value: -1 becomes 4294967295.
        return ((long)stream.readInt() & 0xffffffffL);

    }
    private short ReadInt16() throws InvalidCastException, IOException {
        return (short) stream.readShort();
    }
    private int ReadInt32() throws InvalidCastException, IOException {
        return (int) stream.readInt();
    }

    private BInt64 ReadInt64() throws InvalidCastException, IOException {
        byte [] bytes = new byte[8];
        // The stream is little-endian, so each byte is stored from the end and the array ends up
        // most significant first. Example: input 01 00 00 00 00 00 00 00 yields 00 00 00 00 00 00
        // 00 01.
        for (int i = 0; i < bytes.length; i++) {
            if (stream.isBigEndian()) {
                bytes[i] = stream.readByte();
            } else {
                bytes[bytes.length - 1 - i] = stream.readByte();
            }
        }
        return BInt64.make(bytes);
    }
    private BUInt64 ReadUInt64() throws InvalidCastException, IOException {
        byte [] bytes = new byte[8];
        for (int i = 0; i < bytes.length; i++) {
            if (stream.isBigEndian()) {
                bytes[i] = stream.readByte();
            } else {
                bytes[bytes.length - 1 - i] = stream.readByte();
            }
        }
        return BUInt64.make(bytes);
    }
    private String ReadString() throws InvalidCastException, IOException {
        // A length prefix of 0 yields the empty string without reading more; new String uses the
        // platform default charset.
        int count = ReadUInt16() & 0xFFFF;

        if (count == 0) {
            return "";
        }
        byte[] data = new byte[count];

        if (stream.read(data, 0, count) != 0) {

            return new String(data);
        }
        throw new InvalidCastException("Failed to read String");
    }
    private float ReadFloat() throws InvalidCastException, IOException {
        return stream.readFloat();
    }
    /**
     * Builds a little-endian value from eight bytes at offset. Example: 01 02 then six zeros gives
     * 0x0201 = 513.
     */
    private long ToUInt64(byte [] bytes, int offset) {
        long result = 0;
        int position = offset;
        for (int i = 0; i <= 56; i += 8)
            result |= ((long)(bytes[position++] & 0xFF)) << i;
        return result;
    }
    private double ReadDouble() throws IOException {

        byte[] data = new byte[8];
        stream.read(data, 0, data.length);
        // The order is set explicitly because a java.nio buffer reads big-endian by default.
        return java.nio.ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getDouble();
    }

    private Object[][] ReadObject() throws InvalidCastException, EndOfStreamException, IOException {
        return ReadObject(false);
    }
    /**
     * Reads a type marker and, unless it is End, the value that follows, storing both as a
     * two-item pair; false means the End marker was read.
     */
    private boolean DeserializeNextObject(Object [][] typeMarkedObjects, int iNextObject) throws InvalidCastException, EndOfStreamException, IOException {
        Object typeMarker = Deserialize();
        if (typeMarker == DataType.Type.End) {
            return false;
        }
        Object objectValue = Deserialize();

        typeMarkedObjects[iNextObject] = new Object[]{typeMarker, objectValue};
        iNextObject++;
        return true;
    }


    /**
     * Returns [marker, value] pairs. The count is a signed byte for the short form and an Int32
     * otherwise.
     */
    private Object[][] ReadObject(boolean shorted) throws InvalidCastException, EndOfStreamException, IOException {
        int count = shorted ? stream.readByte() : ReadInt32();
        Object[][] typeMarkedObjects = new Object[shorted && count == DataType.unknownLength ? 10 : checkCount(count)][];
        int iNextObject = 0;

        // With an open count the array starts at 10 and grows by 10 each time it fills, then is
        // trimmed. Example: 12 pairs then End grow it to 20 after the tenth pair, and it returns a
        // 12-item copy.
        if (shorted && count == DataType.unknownLength) {
            while (DeserializeNextObject(typeMarkedObjects, iNextObject)) {
                iNextObject++;
                if (typeMarkedObjects.length == iNextObject) {
                    typeMarkedObjects = ExpandObjectArray(typeMarkedObjects, 10);
                }
            }

            Object[][] tempArray = new Object[iNextObject][];
            System.arraycopy(typeMarkedObjects,0, tempArray, 0, iNextObject);
            return tempArray;
        } else {
            // A fixed count reads exactly count pairs; an End met among them leaves that slot
            // null.
            for (int i = 0; i < count; i++) {
                DeserializeNextObject(typeMarkedObjects, i);
            }
            return typeMarkedObjects;
        }

    }

    private Array ReadArray() throws InvalidCastException, EndOfStreamException, IOException {
        byte type = ReadByte();
        int count = checkCount(ReadInt32());

        // The element type byte picks the reader: Byte reads raw bytes, String reads headed
        // strings, any other code reads headed values of any type.
        if (type == DataType.Type.Byte.getValue()) {
           return ReadBytesTable(count);
        } else if (type == DataType.Type.String.getValue()) {
            return ReadStringsTable(count);
        } else {
           return ReadObjectsTable(count);
        }
    }

    Array ReadBytesTable(int count) throws IOException {
        byte[] data = new byte[count];
        stream.read(data, 0, data.length);
        // The resulting Array holds one element, the whole byte array, not one element per byte.
        return new Array(Collections.singleton(data));
    }
    Array ReadStringsTable(int count) throws InvalidCastException, EndOfStreamException, IOException {
        String [] data = new String[count];
        for (int i = 0; i < count; i++) {
            // Each string still carries its own String header byte before its length.
            data[i] = (String) Deserialize();
        }
        return new Array(data, data.length);
    }

    Array ReadObjectsTable(int count) throws InvalidCastException, EndOfStreamException, IOException {
        Object [] data = new Object[count];
        for (int i = 0; i < count; i++) {
            data[i] = Deserialize();
        }
        return new Array(data, data.length);

    }

    private DataType.Type ReadType() throws IOException {
        int typeCode = stream.readByte();
        DataType.Type type = DataType.Type.forValue((byte) typeCode);
    return type;
    }

    private int checkCount(int count) throws IOException {
        // every element occupies at least one byte of the input
        if (count < 0 || count > stream.getLength()) {
            throw new IOException("Invalid element count: " + count);
        }
        return count;
    }

    /**
     * Returns a larger copy; callers must use the returned array, since the argument is left
     * unchanged.
     */
    private Object[][] ExpandObjectArray(Object [][] data, int length) {
        Object [][] temp = data;
        data = new Object[temp.length + length][];
        System.arraycopy(temp,0, data, 0, temp.length);
        return data;
    }

}
