/*
 * Unsigned 64-bit integer value held as a BigInteger and limited to 0..2^64-1. Factories route to
 * constructors that parse bytes without a sign, or text in decimal or a given radix. BBigInteger
 * checks the range first, and the byte and text constructors then apply their own extra checks.
 * Values serialize as decimal text written with writeUTF and are read back through the string
 * constructor.
 */
package com.prirara.nE2Link.datatypes;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.math.BigInteger;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
public final class BUInt64
        extends BBigInteger
{
    //region Type
    // region Type

    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BUInt64.class);

    //endregion Type

    //endregion Type

    // maximum big-integer value can be stored
    public final static BigInteger MAX_VALUE = new BigInteger("+FFFFFFFFFFFFFFFF", 16);

    // minimum big-integer value can be stored
    public final static BigInteger MIN_VALUE = BigInteger.ZERO;

    /**
     * The range check during class initialization reads MIN_VALUE and MAX_VALUE, so those fields
     * must stay declared above these constants.
     */
    @SuppressWarnings("unused")
    public final static BUInt64 ZERO = BUInt64.make(BigInteger.ZERO);
    @SuppressWarnings("unused")
    public final static BUInt64 ONE = BUInt64.make(BigInteger.ONE);
    @SuppressWarnings("unused")
    public final static BUInt64 TEN = BUInt64.make(BigInteger.TEN);

    // default value
    public final static BUInt64 DEFAULT = ZERO;

    public static BUInt64 make(byte[] arrayOfByte)
    {
        return new BUInt64(arrayOfByte, true);
    }

    @SuppressWarnings("unused")
    public static BUInt64 make(String string)
    {
        return new BUInt64(string);
    }
    
    @SuppressWarnings("unused")
    public static BUInt64 make(String string, int radix)
    {
        return new BUInt64(string, radix);
    }

    @SuppressWarnings("unused")
    public static BUInt64 makeFromLittleEndian(byte[] arrayOfByte)
    {
        return new BUInt64(arrayOfByte, false);
    }
    
    @SuppressWarnings("unused")
    public static BUInt64 make(BigInteger bigInteger)
    {
        return new BUInt64(bigInteger);
    }
    
    protected BUInt64(byte[] arrayOfByte, boolean bigEndian)
    {
        super(false, arrayOfByte, bigEndian);
        // This length check runs after the range check in super, so a nine-byte array with a
        // leading 0x00 is in range yet still rejected here; eight 0xFF bytes give 2^64-1.
        if (arrayOfByte.length > 8) throw new NumberFormatException("UInt64 cannot be longer than 8 bytes");
    }

    protected BUInt64(String string)
    {
        super(string);
        // Most negative text already fails the range check in super; this check also catches text
        // such as "-0", which parses to zero and passes that check.
        if (string.contains("-")) throw new NumberFormatException("UInt64 may not contain a minus sign");
    }

    protected BUInt64(String string, int radix)
    {
        super(string, radix);
        if (string.contains("-")) throw new NumberFormatException("UInt64 may not contain a minus sign");
    }

    protected BUInt64(BigInteger bigInteger)
    {
        super(bigInteger);
    }

    @Override
    public byte[] toByteArray() {
        // Truncates BigInteger's form: 2^64-1 is a 0x00 byte followed by eight 0xFF, and only the
        // eight 0xFF bytes are returned, so values above Long.MAX_VALUE come out with the top bit
        // set.
        return super.toByteArray(8, true);
    }

    @Override
    public BigInteger getMinValue()
    {
        return MIN_VALUE;
    }

    @Override
    public BigInteger getMaxValue()
    {
        return MAX_VALUE;
    }

    @SuppressWarnings("unused")
    public byte[] toByteArray(boolean bigEndian) {
        return super.toByteArray(8, bigEndian);
    }

    @Override
    public void encode(DataOutput out) throws IOException {
        // We encode all simple objects as strings.
        String encoded = encodeToString();
        out.writeUTF(encoded);
    }

    @Override
    public BObject decode(DataInput in) throws IOException {
        String encoded = in.readUTF();
        BObject decoded = decodeFromString(encoded);
        return decoded;
    }

    @Override
    public String encodeToString() throws IOException {
        return toString(null);
    }

    @Override
    public BObject decodeFromString(String str) throws IOException {
        // Reads decimal text only, which matches encodeToString, and rejects a minus sign.
        return new BUInt64(str);
    }
}
