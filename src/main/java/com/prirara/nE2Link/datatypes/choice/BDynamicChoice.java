/*
 * Holds a choice value made of a key (string, long, double, boolean or null) and a
 * BDynamicChoiceRange that maps keys to tags. The key and range are set only at construction. The
 * factories validate and normalize the key through BDynamicChoiceRange.makeKeyFromObject, then
 * intern the result. Static converters turn a key into a Boolean, Number, String or BigDecimal, or
 * into the form a slot's schema asks for, and the getKeyAs methods wrap them so that failures
 * become IllegalStateException. Serialization writes "key[typeSpec]", adds "@range" when a range
 * is present, and caches that string for later encoding and hashing.
 */
package com.prirara.nE2Link.datatypes.choice;

import com.prirara.nE2Link.datatypes.BBigInteger;
import com.prirara.nE2Link.parser.binary.SlotSchema;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Objects;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BDouble;
import javax.baja.sys.BEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BLong;
import javax.baja.sys.BNumber;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Choice value made of a simple key (string, number or boolean)
 * and an optional dynamic range that supplies its tags.
 */
@NiagaraType
public final class BDynamicChoice extends BSimple {
    ////////////////////////////////////////////////////////////////////////
    // Constants
    ////////////////////////////////////////////////////////////////////////
    public static final BDynamicChoice DEFAULT = make(null);

    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BDynamicChoice.class);

    ////////////////////////////////////////////////////////////////////////
    //  Factories
    ////////////////////////////////////////////////////////////////////////

    /**
     * Make with specified key and null range
     */
    public static BDynamicChoice make(long obj) {
        return make(obj, null);
    }

    /**
     * Make with specified key and range
     */
    public static BDynamicChoice make(long obj, BDynamicChoiceRange cc) {
        BSimple key = BLong.make(obj);
        // The key's static type is BSimple, so this resolves to make(Object, BDynamicChoiceRange),
        // which validates the key and passes it through makeKeyFromObject before interning.
        return make(key, cc);
    }

    /**
     * Make with specified key and range
     */
    public static BDynamicChoice make(BLong obj, BDynamicChoiceRange cc) {
        // No validation is needed here, because BLong is one of the accepted key types.
        return (BDynamicChoice) new BDynamicChoice(obj, cc).intern();
    }

    /**
     * Make with specified key and null range
     */
    public static BDynamicChoice make(double obj) {
        return make(obj, null);
    }

    /**
     * Make with specified key and range
     */
    public static BDynamicChoice make(double obj, BDynamicChoiceRange cc) {
        BSimple key = BDouble.make(obj);
        // As with the long factory, the BSimple-typed key routes this call through make(Object,
        // BDynamicChoiceRange).
        return make(key, cc);
    }

    /**
     * Make with specified key and range
     */
    public static BDynamicChoice make(BDouble obj, BDynamicChoiceRange cc) {
        return (BDynamicChoice) new BDynamicChoice(obj, cc).intern();
    }

    /**
     * Make with specified key and null range
     */
    public static BDynamicChoice make(boolean obj) {
        return make(obj, null);
    }

    /**
     * Make with specified key and range
     */
    public static BDynamicChoice make(boolean obj, BDynamicChoiceRange cc) {
        BSimple key = BBoolean.make(obj);
        return make(key, cc);
    }

    /**
     * Make with specified key and range
     */
    public static BDynamicChoice make(BBoolean obj, BDynamicChoiceRange cc) {
        return (BDynamicChoice) new BDynamicChoice(obj, cc).intern();
    }

    /**
     * Make with specified key and null range
     */
    public static BDynamicChoice make(String obj) {
        // A null string gives a null key, which isKeyValid accepts; DEFAULT is built this way, so
        // it has no selection and the NULL range.
        BSimple key = obj == null ? (BSimple)null : BString.make(obj);
        return make(key, null);
    }

    /**
     * Make with specified key and range
     */
    public static BDynamicChoice make(String obj, BDynamicChoiceRange cc) {
        BSimple key = obj == null ? (BSimple)null : BString.make(obj);
        return make(key, cc);
    }

    /**
     * Make with specified key and range
     */
    public static BDynamicChoice make(BString obj, BDynamicChoiceRange cc) {
        return (BDynamicChoice) new BDynamicChoice(obj, cc).intern();
    }

    /**
     * Make with specified key and null range
     */
    public static BDynamicChoice make(Object obj) {
        return make(obj, null);
    }

    /**
     * Make with specified key and range
     */
    public static BDynamicChoice make(Object obj, BDynamicChoiceRange cc) {
        // Any type outside isKeyValid's list, for example an Integer, is rejected here with
        // IllegalArgumentException before an instance is built.
        validateKey(obj);
        return (BDynamicChoice)new BDynamicChoice(BDynamicChoiceRange.makeKeyFromObject(obj), cc).intern();
    }

    ////////////////////////////////////////////////////////////////////////
    //  Construction
    ////////////////////////////////////////////////////////////////////////

    private BDynamicChoice(BSimple key, BDynamicChoiceRange range) {
        this.key = key;
        // Replacing a null range with BDynamicChoiceRange.NULL keeps range non-null; getTag,
        // getDisplayTag, equals and encodeToString all call it without a check.
        if (range == null) {
            range = BDynamicChoiceRange.NULL;
        }
        this.range = range;
    }

    ////////////////////////////////////////////////////////////////////////
    //  Attributes
    ////////////////////////////////////////////////////////////////////////

    public BSimple getKey() {
        return key;
    }

    public BBoolean getKeyAsBoolean() {
        try {
            // The rules are those of keyToBoolean, and any failure there, such as a key of an
            // unsupported type, surfaces as IllegalStateException.
            return BBoolean.make(keyToBoolean(key));
        } catch (Exception e) {
            throw new IllegalStateException(String.format("Cannot convert %s to %s", key, BBoolean.TYPE.getTypeName()));
        }
    }

    public BNumber getKeyAsNumber() {
        try {
            Number num = keyToNumber(key);
            // keyToNumber gives a Long only for BLong keys, and every other result is treated as a
            // Double, so a true BBoolean key becomes BDouble 1.0.
            if (num instanceof Long) {
                return BLong.make((Long)num);
            } else {
                return BDouble.make((Double)num);
            }
        } catch (Exception e) {
            throw new IllegalStateException(String.format("Cannot convert %s to %s", key, BNumber.TYPE.getTypeName()));
        }
    }

    public BString getKeyAsString() {
        try {
            return BString.make(keyToString(key));
        } catch (Exception e) {
            throw new IllegalStateException(String.format("Cannot convert %s to %s", key, BBoolean.TYPE.getTypeName()));
        }
    }

    public Object getKeyAsNanoObject(Slot nanoSlot) {
        try {
            // The slot's schema category decides whether the key is converted to a number, a
            // boolean or a string; see keyToNanoObject.
            return keyToNanoObject(key, nanoSlot);
        } catch (Exception e) {
            throw new IllegalStateException(String.format("Cannot convert %s to %s", key, SlotSchema.getNanoValueType(nanoSlot)));
        }
    }

    public BEnum getKeyAsEnum(BEnumRange targetRange) {
        // A null key returns null without touching targetRange.
        if (key == null) {
            return null;
        }
        BEnum toValue = null;
        try {
            // A boolean maps to ordinal 1 for true and 0 for false, a number to the ordinal given
            // by its int value, and a string to the entry with that tag; any other key type leaves
            // toValue null.
            if (key instanceof BBoolean) {
                toValue = ((BBoolean)key).getBoolean() ? targetRange.get(1) : targetRange.get(0);
            } else if (key instanceof BNumber) {
                toValue = targetRange.get(((BNumber)key).getInt());
            } else if (key instanceof BString) {
                toValue = targetRange.get(((BString)key).getString());
            }
        } catch (Exception e) {
            throw new IllegalStateException(String.format("Cannot convert %s to enum with range %s", key, targetRange), e);
        }
        return toValue;
    }

    public static Boolean keyToBoolean(BSimple key) {
        if (key == null) {
            return null;
        }
        if (key instanceof BNumber) {
            // Any non-zero value is true, so 2.5 gives true and only 0 gives false.
            return ((BNumber)key).getNumeric() == 0. ? false : true;
        } else if (key instanceof BBoolean) {
            return ((BBoolean)key).getBoolean();
        } else if (key instanceof BString) {
            // parseBoolean returns true only for "true" in any letter case, so text such as "yes"
            // or "1" gives false.
            return Boolean.parseBoolean(((BString)key).getString());
        } else {
            throw new IllegalArgumentException(String.format("Cannot convert %s to %s", key, Boolean.class));
        }
    }

    public static Number keyToNumber(BSimple key) {
        if (key == null) {
            return null;
        }
        // BLong is tested before the general BNumber case so that whole-number keys keep full long
        // precision instead of passing through the double from getNumeric.
        if (key instanceof BLong) {
            return ((BNumber)key).getLong();
        } else if (key instanceof BNumber) {
            return ((BNumber)key).getNumeric();
        } else if (key instanceof BBoolean) {
            // Booleans become the doubles 1.0 and 0.0.
            return ((BBoolean)key).getBoolean() ? 1. : 0.;
        } else if (key instanceof BBigInteger) {
            return ((BBigInteger)key).getBigInteger();
        } else if (key instanceof BString) {
            // Text is parsed as a double first, so "42" returns 42.0 rather than a Long. The long
            // and unsigned-long parses run only after the double parse fails, and a
            // NumberFormatException from the last one propagates.
            String keyString = key.toString();
            try {
                return Double.parseDouble(keyString);
            } catch (NumberFormatException e) {
                try {
                    return Long.parseLong(keyString);
                } catch (NumberFormatException ex) {
                    return Long.parseUnsignedLong(keyString);
                }
            }
        } else {
            throw new IllegalArgumentException(String.format("Cannot convert %s to %s", key, Double.class));
        }
    }

    public static Object keyToNanoObject(BSimple key, Slot nanoSlot) {
        if (key == null) {
            return null;
        }
        // The numeric category is checked first, then boolean, then string; any other category
        // throws IllegalArgumentException.
        if (SlotSchema.isNiagaraNumeric(nanoSlot)) {
            return keyToNumber(key);
        } else if (SlotSchema.isNiagaraBoolean(nanoSlot)) {
            return keyToBoolean(key);
        } else if (SlotSchema.isNiagaraString(nanoSlot)) {
            return keyToString(key);
        } else {
            throw new IllegalArgumentException(String.format("Cannot convert %s to %s", key, SlotSchema.getNanoValueType(nanoSlot)));
        }
    }

    public static String keyToString(BSimple key) {
        if (key == null) {
            return null;
        }
        return key.toString();
    }

    /**
     * Key types not tested below, including null, BString and numeric types other than BDouble and
     * BLong, give null instead of an exception.
     */
    public static BigDecimal keyToBigDecimal(BSimple key) {
        if (key instanceof BDouble) {
            // BigDecimal.valueOf uses the double's shortest string form, so a key of 0.1 yields
            // exactly 0.1 rather than its full binary expansion.
            return BigDecimal.valueOf(((BDouble)key).getDouble());
        } else if (key instanceof BLong) {
            return BigDecimal.valueOf(((BLong)key).getLong());
        } else if (key instanceof BBoolean) {
            boolean booleanVal = ((BBoolean)key).getBoolean();
            Long longVal = booleanVal ? 1L : 0L;
            return BigDecimal.valueOf(longVal);
        } else if (key instanceof BBigInteger) {
            return new BigDecimal(((BBigInteger)key).getBigInteger());

        } else {
            return null;
        }
    }

    public String getTag() {
        // Tags come from the range, so two choices with the same key but different ranges can
        // return different tags.
        return range.getTag(key);
    }

    public String getDisplayTag(Context cx) {
        return range.getDisplayTag(key, cx);
    }

    public BDynamicChoiceRange getRange() {
        return range;
    }

    /**
     * A null key marks a choice with no selection, as in DEFAULT.
     */
    public boolean isNull() {
        return key == null;
    }
    ////////////////////////////////////////////////////////////////////////
    //  Utility
    ////////////////////////////////////////////////////////////////////////

    public String toString(Context context) { return getDisplayTag(context); }

    public int hashCode() {
        try {
            // -1 marks a hash not yet computed. The hash is that of the encoded string, and a
            // string whose hash is exactly -1 is recomputed on every call.
            int result = hashCode;
            if (result == -1) {
                result = encodeToString().hashCode();
                hashCode = result;
            }
            return result;
        } catch (Exception e) {
            // If encoding fails, the identity hash is returned and is not cached.
            return System.identityHashCode(this);
        }
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BDynamicChoice that = (BDynamicChoice) o;
        // range needs no null check because the constructor never stores null, and Objects.equals
        // handles a null key on either side.
        return range.equals(that.range) && Objects.equals(key, that.key);
    }
    ////////////////////////////////////////////////////////////////////////
    //  File
    ////////////////////////////////////////////////////////////////////////

    public final void encode(DataOutput out) throws IOException {
        // writeUTF accepts at most 65535 bytes of modified UTF-8 and throws UTFDataFormatException
        // for longer encodings.
        out.writeUTF(encodeToString());
    }

    public final BObject decode(DataInput in) throws IOException {
        // Returns a new instance that is not interned; the receiver is left unchanged.
        return decodeFromString(in.readUTF());
    }

    public final String encodeToString() throws IOException {
        // The string is built once and reused, which holds because key and range change only in
        // the constructor.
        if (encodedString == null) {
            StringBuffer s = new StringBuffer();
            // The key text is followed by its type spec in brackets, so key text 7 with spec S
            // gives "7[S]". A null key is written as "null" with BString's spec, which
            // decodeFromString matches.
            s.append(key == null ? "null" : key.encodeToString()).
                    append("[").
                    append(key == null ? BString.TYPE.getTypeSpec().encodeToString()
                            : key.getType().getTypeSpec().encodeToString()).
                    append("]");
            // The "@range" suffix is added only for a non-null range, so a choice without a range
            // encodes as the key part alone.
            if (!range.isNull()) {
                s.append('@');
                s.append(range.encodeToString());
            }
            encodedString = s.toString();
        }
        return encodedString;
    }

    public final BObject decodeFromString(String s) throws IOException {
        try {
            String keyString = s;
            String rangeString = null;
            int at = s.indexOf("]@", s.indexOf('['));
            // Splits at the first '@' that directly follows the ']' closing the type spec, so an
            // '@' elsewhere in the key text does not split it.
            if (at > 0) {
                // For "7[S]@R" this gives keyString "7[S]" and rangeString "R"; with no match, the
                // whole string is the key and the range stays NULL.
                keyString = s.substring(0, at+1);
                rangeString = s.substring(at+2);
            }
            BDynamicChoiceRange range = BDynamicChoiceRange.NULL;
            if (rangeString != null) {
                // The NULL instance is used only to reach the range decoder, and its result
                // replaces range.
                range = (BDynamicChoiceRange)range.decodeFromString(rangeString);
            }
            // A null key is read back from the form encodeToString writes for it: "null" with the
            // BString type spec.
            boolean nullKey = keyString.equals("null[" + BString.TYPE.getTypeSpec().encodeToString() + "]");
            BSimple key = nullKey ? null : BDynamicChoiceRange.decodeKeyFromString(keyString);
            // A null result for any text other than the null-key form means the key text was not
            // understood.
            if (key == null && !nullKey) {
                throw new IOException("Invalid key format when decoding BDynamicChoice");
            }
            BDynamicChoice result = new BDynamicChoice(key, range);
            // Caching the input means that re-encoding returns exactly the string that was read.
            result.encodedString = s;
            return result;
        } catch(IOException e)
        {
            // An IOException passes through unchanged; any other failure is printed and rethrown
            // as an IOException carrying the input text.
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(s);
        }
    }

    public final static boolean isKeyValid(Object obj) {
        // The Baja and Java forms of string, double, boolean and long are accepted, plus null;
        // anything else, including Integer, is invalid.
        return  obj instanceof BString ||
                obj instanceof BDouble ||
                obj instanceof BBoolean ||
                obj instanceof BLong ||
                obj instanceof String ||
                obj instanceof Double ||
                obj instanceof Boolean ||
                obj instanceof Long ||
                obj == null;
    }

    public final static void validateKey(Object obj) {
        if (!isKeyValid(obj)) {
            // null never reaches this line because isKeyValid accepts it.
            throw new IllegalArgumentException("Invalid key type: key= " + obj + " [" + obj.getClass() + "]");
        }
    }

    ////////////////////////////////////////////////////////////////////////
    //  Fields
    ////////////////////////////////////////////////////////////////////////

    private BDynamicChoiceRange range;
    /**
     * Null means no selection.
     */
    private BSimple key;
    /**
     * Filled lazily by encodeToString, or set directly by decodeFromString.
     */
    private String encodedString;
    /**
     * -1 means not yet computed.
     */
    private int hashCode = -1;

}
