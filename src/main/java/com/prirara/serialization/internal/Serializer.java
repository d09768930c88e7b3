/*
 * Encodes objects into a tagged binary format on a Baja ByteBuffer. Write(Object) picks an encoder
 * by runtime type. Each encoder writes a one-byte DataType tag and then the payload, and arrays,
 * forms and collections call back into Write for their items. Fixed-width integers are staged in
 * microBuffer by a Prepare overload and copied out by WriteFromBuffer, while floats, doubles,
 * times and lengths go through the getBytes helpers. Serialize copies the finished bytes out of
 * the stream.
 */
package com.prirara.serialization.internal;

import com.prirara.nE2Link.datatypes.BInt64;
import com.prirara.nE2Link.datatypes.BUInt64;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableCollection;
import com.prirara.serialization.SerializableForm;

import java.io.IOException;
import java.nio.ByteOrder;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Iterator;
import java.util.List;

import javax.baja.nre.util.Array;
import javax.baja.nre.util.ByteBuffer;

public class Serializer {

    /**
     * The stream is set to little-endian here because Prepare(BUInt64) and Prepare(BInt64) ask it
     * for its byte order; the other encoders order their bytes by hand.
     */
    public Serializer(ByteBuffer stream) {
        this.stream = stream;
        this.stream.setBigEndian(false);
    }

    ////////////////////////////////////////////////////////////////
    //v Attributes
    ////////////////////////////////////////////////////////////////
    private final ByteBuffer stream;

    /**
     * Shared by every Prepare overload and the WriteFromBuffer call after it, so each Prepare must
     * be written out before another Prepare runs. Write(Object) keeps this order by calling
     * Prepare as the argument of WriteFromBuffer.
     */
    private final byte[] microBuffer = new byte[16]; // Scratch space for encoding primitives (up to 8 bytes used).

    ////////////////////////////////////////////////////////////////
    //^ Attributes
    ////////////////////////////////////////////////////////////////


    ////////////////////////////////////////////////////////////////
    //v Services
    ////////////////////////////////////////////////////////////////

    /**
     * Returns the data written to the stream.
     */
    public final byte[] Serialize() throws IOException {
        // The result is a new array sized from the stream's length and filled with readFully, so
        // the caller gets its own copy of the bytes.
        byte[] result = new byte[stream.getLength()];
        if (null != stream) stream.readFully(result);
        return result;

    }

    /**
     * Emits six bytes: the Array tag, the element type's code, then the length as 4 little-endian
     * bytes from getBytes(int), so length 3 ends in 03 00 00 00. No items are written here, so the
     * caller must follow with exactly that many values.
     */
    public final void WriteArrayHeader(int length, DataType.Type objectsType) throws IOException {
        stream.writeByte(DataType.Type.Array.getValue());
        stream.writeByte(objectsType.getValue());
        stream.write(getBytes(length), 0, 4);
    }

    /**
     * BeginSerialize, EndSerialize and Close do nothing; iSMASerializer still calls BeginSerialize
     * in its Open and the other two in its Close.
     */
    public void BeginSerialize() {}

    public void EndSerialize() {}

    public void Close() {}

    ////////////////////////////////////////////////////////////////
    //^^ Services
    ////////////////////////////////////////////////////////////////


    ////////////////////////////////////////////////////////////////
    //v Implementation
    ////////////////////////////////////////////////////////////////

    ////////////////////////////////////////////////////////////////
    //v Primitives Write
    ////////////////////////////////////////////////////////////////

    /**
     * returns number of bytes prepared in the buffer
     */
    private int Prepare(int intValue) {
        // Stores the int least significant byte first, so 0x12345678 becomes 78 56 34 12; the
        // returned count tells WriteFromBuffer how many bytes to copy.
        microBuffer[0] = (byte)(intValue);
        microBuffer[1] = (byte)(intValue >> 8);
        microBuffer[2] = (byte)(intValue >> 16);
        microBuffer[3] = (byte)(intValue >> 24);

        return 4;
    }

    /**
     * returns number of bytes prepared in the buffer
     */
    private int Prepare(boolean boolValue) {
        // One byte: 1 for true, 0 for false.
        microBuffer[0] = boolValue ? (byte)1 : (byte)0;

        return 1;
    }

    /**
     * returns number of bytes prepared in the buffer
     */
    private int Prepare(short shortValue) {
        // Two bytes, low byte first: (short)0x0102 becomes 02 01.
        microBuffer[0] = (byte)(shortValue);
        microBuffer[1] = (byte)(shortValue >> 8);

        return 2;
    }

    /**
     * returns number of bytes prepared in the buffer
     */
    private int Prepare(long longValue) {
        // Same little-endian layout as the int overload, extended to eight bytes: 1L becomes 01
        // followed by seven 00 bytes.
        microBuffer[0] = (byte)(longValue);
        microBuffer[1] = (byte)(longValue >> 8);
        microBuffer[2] = (byte)(longValue >> 16);
        microBuffer[3] = (byte)(longValue >> 24);
        microBuffer[4] = (byte)(longValue >> 32);
        microBuffer[5] = (byte)(longValue >> 40);
        microBuffer[6] = (byte)(longValue >> 48);
        microBuffer[7] = (byte)(longValue >> 56);

        return 8;
    }

    private int Prepare(BUInt64 uint64Value) {
        // Copies the first 8 bytes of the value's own byte array in the stream's byte order, which
        // the constructor set to little-endian. If that array is shorter than 8 bytes, arraycopy
        // throws.
        System.arraycopy(uint64Value.toByteArray(stream.isBigEndian()), 0, microBuffer, 0, 8);

        return 8;
    }

    /**
     * Same as the BUInt64 overload, for the signed type.
     */
    private int Prepare(BInt64 int64Value) {
        System.arraycopy(int64Value.toByteArray(stream.isBigEndian()), 0, microBuffer, 0, 8);

        return 8;
    }


    private void WriteSingleByte(DataType.Type what, byte value) {
        stream.writeByte(what.getValue());
        stream.writeByte(value);
    }

    /**
     * With size 0 only the tag is written, which is how Write(Object) encodes null.
     */
    private void WriteFromBuffer(DataType.Type what, int size) {
        stream.writeByte(what.getValue());
        stream.write(microBuffer, 0, size);
    }

    private void WriteString(String value) {
        // getBytes() with no charset uses the platform default encoding.
        final byte[] data  = value.getBytes();
        // The length field holds the byte count, not the character count, and the short cast keeps
        // only its low 16 bits. For example, a 3-byte string is written as the String tag, then 03
        // 00, then the 3 bytes.
        short size = (short)data.length;

        stream.writeByte(DataType.Type.String.getValue());
        stream.write(getBytes(size), 0, 2);
        stream.write(data, 0, data.length);
    }

    private void WriteMarker(DataMarker value) {
        stream.writeByte(DataType.Type.Marker.getValue());
        stream.writeByte(value.getValue());
    }

    private void WriteForm(SerializableForm serializableForm) throws Exception {
        // A form is the Form tag followed by a 3-item Object array holding the marker, the data
        // array and the element collection, in that order.
        stream.writeByte(DataType.Type.Form.getValue());

        WriteArrayHeader(3, DataType.Type.Object);
        WriteMarker(serializableForm.marker);
        // The data is given the element code Array, so it takes the per-item branch of
        // Write(Array, Type), and each value carries its own tag.
        Write(new Array(serializableForm.data), DataType.Type.Array);
        WriteCollection(serializableForm.elements);

    }

    private void WriteCollection(SerializableCollection serializableCollection) throws Exception {
        stream.writeByte(DataType.Type.Collection.getValue());

        final List<SerializableForm> listOfForms = serializableCollection.toSerializableForms();
        // The header counts only non-null forms so it matches the loop below, which skips nulls.
        // This relies on toSerializableForms returning the same contents twice, because
        // CountNotNulls fetches the list again. For example, [f1, null, f2] gives a count of 2 and
        // writes f1, then f2.
        WriteArrayHeader(CountNotNulls(serializableCollection), DataType.Type.Form);

        for (SerializableForm element : listOfForms) {
            if (element == null) continue;
            WriteForm(element);
        }
    }

    private int CountNotNulls(SerializableCollection serializableCollection) {

        int amount = 0;
        for (SerializableForm suspect : serializableCollection.toSerializableForms()) {
            if (suspect != null) {
                amount++;
            }
        }
        return amount;
    }

    private void WriteTime(LocalDateTime value) {
        stream.writeByte(DataType.Type.Time.getValue());
        // Stores the time as a tick count for UTC, written as 8 little-endian bytes.
        stream.write(getBytes(value), 0, 8);
    }

    private void WriteType(Class value) {
        stream.writeByte(DataType.Type.Type.getValue());
        // A class that TypeCoder does not map is written with the Undefined code; it is not
        // rejected.
        stream.writeByte(TypeCoder.GetCode(value).getValue());
    }

    private void WriteFloat(float value) throws IOException {
        stream.writeByte(DataType.Type.Float.getValue());
        // The float's IEEE bits go through getBytes(int), so 1.0f (0x3F800000) is written as 00 00
        // 80 3F.
        stream.write(getBytes(value), 0, 4);
    }

    private void WriteDouble(double value) throws IOException {
        stream.writeByte(DataType.Type.Double.getValue());
        stream.write(getBytes(value), 0, 8);
    }
    ////////////////////////////////////////////////////////////////
    //^ Primitives Write End
    ////////////////////////////////////////////////////////////////


    public void Write(Object value) throws Exception {
        // Null is the Null tag alone, with no payload.
        if (value == null) {
            WriteFromBuffer(DataType.Type.Null, 0);
        }
        else {

            String className = value.getClass().getTypeName();

            // The checks run in order and the first match wins. An Array's element code comes from
            // DataType.SerializableType and goes into its header. Integer is written as Int32 in 4
            // bytes and Short as UInt16 in 2 bytes. Long is written as UInt32 with only its low 32
            // bits, so 0x100000005L becomes 05 00 00 00. Any type not listed throws.
            if (value instanceof Array) Write((Array)value, DataType.SerializableType((Array)value));
            else if (value instanceof SerializableForm) WriteForm((SerializableForm)value);
            else if (value instanceof SerializableCollection) WriteCollection((SerializableCollection)value);
            else if (value instanceof DataMarker) WriteMarker((DataMarker)value);
            else if (value instanceof LocalDateTime) WriteTime((LocalDateTime)value);
            else if (value instanceof Class)
                WriteType((Class)value);
            else if (value instanceof String) WriteString((String)value);
            else if (value instanceof Float) WriteFloat((Float)value);
            else if (value instanceof Integer) WriteFromBuffer(DataType.Type.Int32,
                                                                   Prepare(((Integer)value).intValue()));
            else if (value instanceof Boolean) WriteFromBuffer(DataType.Type.Boolean,
                                                                   Prepare(((Boolean)value).booleanValue()));
            else if (value instanceof Byte) WriteSingleByte(DataType.Type.Byte, (byte)value);
            else if (value instanceof Short) WriteFromBuffer(DataType.Type.UInt16,
                                                                 Prepare(((Short)value).shortValue()));
            else if (value instanceof Long) WriteFromBuffer(DataType.Type.UInt32,
                                                                Prepare((int) (((Long)value).longValue() & 0xFFFFFFFFL)));
            else if (value instanceof BUInt64) WriteFromBuffer(DataType.Type.UInt64, Prepare((BUInt64)value));
            else if (value instanceof BInt64) WriteFromBuffer(DataType.Type.Int64, Prepare((BInt64)value));
            else if (value instanceof Double) WriteDouble((Double)value);
            else throw new Exception("Unknown type of data: ({value.GetType()})" + value.getClass());
        }
    }

    private void Write(Array value, DataType.Type ofType) throws Exception {

        // The header always carries value.size(), which the byte branch keeps true even when an
        // item fails.
        WriteArrayHeader(value.size(), ofType);

        // Byte arrays are packed as raw bytes with no per-item tags. If an element cannot be cast
        // to byte, the stack trace is printed, the loop stops and the remaining slots stay 0, so
        // exactly size bytes are still written.
        if (ofType == DataType.Type.Byte) {
            byte[] data = new byte[value.size()];
            for (int i = 0; i < value.size(); i++) {
                try {
                    data[i] = (byte)value.get(i);
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
            stream.write(data, 0, data.length);
        }
        else {
            // Every other array writes each item through Write(Object) with its own tag, which may
            // recurse into nested arrays, forms or collections.
            Iterator iterator = value.iterator();
            while (iterator.hasNext()) {
                Object item = iterator.next();
                Write(item);
            }
        }
    }

    ////////////////////////////////////////////////////////////////
    //v Primitives Serialize
    ////////////////////////////////////////////////////////////////
    private byte[] getBytes(short value) {
        byte[] bytes = new byte[2];
        // Low byte first: (short)0x1234 becomes 34 12.
        bytes[0] = (byte) (value & 0xff);
        bytes[1] = (byte) ((value & 0xff00) >> 8);
        return bytes;
    }

    private byte[] getBytes(int value) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte)(value & 0xFF);
        bytes[1] = (byte)((value >> 8) & 0xFF);
        bytes[2] = (byte)((value >> 16) & 0xFF);
        // The unsigned shift leaves only the top byte, so no mask is needed.
        bytes[3] = (byte)(value >>> 24);
        return bytes;
    }

    private byte[] getBytes(long values) {
        byte[] buffer = new byte[8];
        for(int i = 0; i < buffer.length; i++) {
            // Unlike the other helpers, this one is big-endian: i = 0 takes bits 56 to 63 and i =
            // 7 takes bits 0 to 7, so 0x0102030405060708 becomes 01 02 03 04 05 06 07 08.
            int offset = 64 - (i + 1) * 8;
            buffer[i] = (byte) ((values >> offset) & 0xff);
        }
        return buffer;
    }

    private byte[] getBytes(float value) {
        return getBytes(Float.floatToIntBits(value));
    }

    // Reverses the big-endian bytes so the double ends up in little-endian order.
    private byte[] getBytes(double val) {
        final long value = Double.doubleToLongBits(val);
        byte[] data = getBytes(value);
        // Reading the big-endian bytes as little-endian gives a double whose bits are
        // byte-reversed. A fresh java.nio.ByteBuffer is big-endian, so putDouble writes those
        // reversed bits out, leaving the original value low byte first: 1.0 (0x3FF0000000000000)
        // ends as 00 00 00 00 00 00 F0 3F.
        final double d = java.nio.ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getDouble();
        java.nio.ByteBuffer buffer = java.nio.ByteBuffer.allocate(8);
        buffer.putDouble(d);
        return buffer.array();
    }

    private byte[] getBytes(LocalDateTime value) {
        final long netTicks = Deserializer.netTicksFromUnixTime(value, ZoneId.of("UTC"));
        // Reversing before the big-endian getBytes(long) gives little-endian output: ticks
        // 0x0102030405060708 become 0x0807060504030201 and are written as 08 07 06 05 04 03 02 01.
        return getBytes(Long.reverseBytes(netTicks));
    }

    ////////////////////////////////////////////////////////////////
    //^ Primitives Serialize End
    ////////////////////////////////////////////////////////////////

    ////////////////////////////////////////////////////////////////
    //^ Implementation
    ////////////////////////////////////////////////////////////////


}
