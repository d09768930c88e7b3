/*
 * Signed 64-bit integer value held as a BigInteger and limited to -2^63..2^63-1. The make
 * factories pick a constructor, and every constructor hands its input to BBigInteger, which
 * rejects out-of-range values with NumberFormatException. Serialization goes through decimal text:
 * encode writes the string with writeUTF, and decode reads it back into a new instance through the
 * string constructor.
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
public final class BInt64
        extends BBigInteger
{
    //region Type
    // region Type

    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BInt64.class);

    //endregion Type

    //endregion Type

    // maximum big-integer value can be stored
    public final static BigInteger MAX_VALUE = new BigInteger("7FFFFFFFFFFFFFFF", 16);

    // minimum big-integer value can be stored (negated maxValue minus one)
    public final static BigInteger MIN_VALUE = MAX_VALUE.negate().subtract(BigInteger.ONE);

    /**
     * These constants are built during class initialization, and their range check reads MIN_VALUE
     * and MAX_VALUE, so those two fields must stay declared above them.
     */
    public final static BInt64 ZERO = BInt64.make(BigInteger.ZERO);
    public final static BInt64 ONE = BInt64.make(BigInteger.ONE);
    public final static BInt64 TEN = BInt64.make(BigInteger.TEN);

    // default value
    public final static BInt64 DEFAULT = ZERO;

    /**
     * Takes big-endian two's complement input, so {0xFF} gives -1. Arrays longer than eight bytes
     * are accepted as long as the value still fits, such as nine bytes that only sign-extend.
     */
    public static BInt64 make(byte[] arrayOfByte)
    {
        return new BInt64(arrayOfByte, true);
    }

    public static BInt64 make(String string)
    {
        return new BInt64(string);
    }
    
    public static BInt64 make(String string, int radix)
    {
        return new BInt64(string, radix);
    }

    public static BInt64 make(BigInteger bigInteger)
    {
        return new BInt64(bigInteger);
    }

    public static BInt64 makeFromLittleEndian(byte[] arrayOfByte)
    {
        return new BInt64(arrayOfByte, false);
    }

    protected BInt64(byte[] arrayOfByte, boolean bigEndian)
    {
        super(true, arrayOfByte, bigEndian);
    }
    
    protected BInt64(String string)
    {
        super(string);
    }

    protected BInt64(String string, int radix)
    {
        super(string, radix);
    }

    protected BInt64(BigInteger bigInteger)
    {
        super(bigInteger);
    }

    @Override
    public byte[] toByteArray()
    {
        // The result is always eight bytes, sign-extended, so -1 gives eight 0xFF bytes.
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

    public byte[] toByteArray(boolean bigEndian)
    {
        return super.toByteArray(8, bigEndian);
    }

    @Override
    public void encode(DataOutput out) throws IOException
    {
        // We encode all simple objects as strings.
        String encoded = encodeToString();
        out.writeUTF(encoded);
    }

    @Override
    public BObject decode(DataInput in) throws IOException
    {
        String encoded = in.readUTF();
        // Returns a new object built from the stream and leaves this instance unchanged.
        BObject decoded = decodeFromString(encoded);
        return decoded;
    }

    @Override
    public String encodeToString() throws IOException
    {
        return toString(null);
    }

    @Override
    public BObject decodeFromString(String str) throws IOException
    {
        return new BInt64(str);
    }
}
