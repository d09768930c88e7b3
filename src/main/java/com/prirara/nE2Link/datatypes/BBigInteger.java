/*
 * Abstract Niagara simple value that wraps one BigInteger and keeps it inside bounds its subclass
 * declares. Every constructor turns its input into the BigInteger, with null or empty input
 * becoming zero, and then calls checkRange, which throws NumberFormatException when the value is
 * outside getMinValue..getMaxValue. Subclasses supply the encode/decode pair, while the base class
 * supplies fixed-width byte conversion in either byte order, numeric comparison, value equality
 * and text in any radix.
 */
package com.prirara.nE2Link.datatypes;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
public abstract class BBigInteger
        extends BSimple
        implements Comparable<BBigInteger>
{
    //region Type
    // region Type

    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BBigInteger.class);

    //endregion Type

    //endregion Type

    private BigInteger bigInteger;

    public abstract BigInteger getMinValue();

    public abstract BigInteger getMaxValue();

    public abstract void encode(DataOutput out) throws IOException;

    public abstract BObject decode(DataInput in) throws IOException;

    public abstract String encodeToString() throws IOException;

    public abstract BObject decodeFromString(String str) throws IOException;

    protected BBigInteger(BigInteger value)
    {
        bigInteger = ((value != null) ? value : BigInteger.ZERO);
        // checkRange runs while the subclass is still being constructed, so getMinValue and
        // getMaxValue must not rely on subclass instance fields; the subclasses here return static
        // constants.
        checkRange();
    }

    protected BBigInteger(String value)
    {
        bigInteger = ((value == null) || value.isEmpty() ? BigInteger.ZERO : new BigInteger(value));
        checkRange();
    }

    protected BBigInteger(String value, int radix)
    {
        bigInteger = ((value == null) || value.isEmpty() ? BigInteger.ZERO : new BigInteger(value, radix));
        checkRange();
    }

    /**
     * With signed true the bytes are read as two's complement, so {0xFF} becomes -1; with signed
     * false the same array becomes 255. Little-endian input is reversed into a new array before
     * parsing. An empty array throws NumberFormatException when signed but yields zero when
     * unsigned.
     */
    protected BBigInteger(boolean signed, byte[] value, boolean bigEndian)
    {
        if (signed) {
            bigInteger = (bigEndian ? new BigInteger(value) : new BigInteger(reverseBytes(value)));
        } else {
            // constructor with parameter signum must be positive to avoid unintended negative value
            bigInteger = (bigEndian ? new BigInteger(1, value) : new BigInteger(1, reverseBytes(value)));
        }
        checkRange();
    }

    public BigInteger getBigInteger()
    {
        return bigInteger;
    }

    protected byte[] toByteArray()
    {
        return bigInteger.toByteArray();
    }

    protected byte[] toByteArray(int targetLengthInBytes)
    {
        return toByteArray(targetLengthInBytes, true);
    }

    /**
     * Returns exactly targetLengthInBytes bytes, sign-extended or truncated. Example: -2 has
     * minimal form {0xFE}; for length 4 the array is pre-filled with 0xFF and 0xFE is copied to
     * the end, giving FF FF FF FE. If the minimal form is longer, the leading bytes are dropped:
     * 2^64-1 is 0x00 followed by eight 0xFF, and for length 8 copying starts at offset 1.
     */
    protected byte[] toByteArray(int targetLengthInBytes, boolean bigEndian)
    {
        byte[] srcAsBytes = bigInteger.toByteArray();
        int srcLength = srcAsBytes.length;
        boolean isNegative = bigInteger.signum() == -1;

        // by default the byte array is initialized with zeros
        byte[] resultArray = new byte[targetLengthInBytes];
        if (isNegative)
            Arrays.fill(resultArray, (byte)0xFF); // 2's complementation for negative numbers

        // if it does not fit, cut off the most significant bytes
        if (srcLength <= targetLengthInBytes)
            System.arraycopy(srcAsBytes, 0,
                    resultArray, (targetLengthInBytes - srcLength), srcLength);
        else
            System.arraycopy(srcAsBytes, (srcLength - targetLengthInBytes),
                    resultArray, 0, targetLengthInBytes);
        return bigEndian ? resultArray : reverseBytes(resultArray);
    }

    /**
     * Each byte is printed as two uppercase hex digits of its unsigned value, so {1, -1} gives "[
     * 0x01 0xFF ]" and an empty array gives "[ ]".
     */
    public static String toHexByteString(byte[] bytes)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("[ ");
        for (byte b : bytes) {
            sb.append(String.format("0x%02X ", b));
        }
        sb.append("]");
        return sb.toString();
    }

    @Override
    public int compareTo(BBigInteger val)
    {
        return bigInteger.compareTo(val.bigInteger);
    }

    @Override
    public String toString(Context cx)
    {
        return bigInteger.toString();
    }

    public String toString(Context cx, int radix)
    {
        return bigInteger.toString(radix);
    }

    private byte[] reverseBytes(byte[] original)
    {
        int length = original.length;
        byte[] reversed = new byte[length];
        for (int i = 0; i < length; i++)
            reversed[length - 1 - i] = original[i];
        return reversed;
    }

    @Override
    public boolean equals(Object other)
    {
        // Equality is by numeric value only, so a BInt64 and a BUInt64 that both hold 5 are equal;
        // hashCode follows the same value.
        if (!(other instanceof BBigInteger)) {
            return false;
        }
        return (bigInteger.equals(((BBigInteger) other).bigInteger));
    }

    protected void checkRange()
    {
        BigInteger minValue = getMinValue();
        BigInteger maxValue = getMaxValue();
        // A null bound turns the check off entirely, so a subclass returning null accepts any
        // value.
        if (minValue == null || maxValue == null) return;
        if (getBigInteger().compareTo(minValue) < 0)
            throw new NumberFormatException(String.format("Value is lower than allowed MIN_VALUE\n%s < %s", toString(null), minValue));
        if (getBigInteger().compareTo(maxValue) > 0)
            throw new NumberFormatException(String.format("Value is higher than allowed MAX_VALUE\n%s > %s", toString(null), maxValue));
    }

    /**
     * Keeps only the low 64 bits, so a BUInt64 above Long.MAX_VALUE comes back negative;
     * longValueExact throws ArithmeticException in that case instead.
     */
    public long longValue()
    {
        return bigInteger.longValue();
    }

    public long longValueExact()
    {
        return bigInteger.longValueExact();
    }

    @Override
    public int hashCode()
    {
        return bigInteger.hashCode();
    }

}
