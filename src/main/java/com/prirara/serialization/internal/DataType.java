/*
 * Fixes the one-byte type codes of the serialized format and maps a code back to its enum
 * constant. Each constant registers itself in a shared lookup map as it is built, and forValue
 * reads that map. SerializableType picks the code for an Array from its element class.
 */
package com.prirara.serialization.internal;

import java.util.HashMap;

import javax.baja.nre.util.Array;

public final class DataType {
    public final static byte shortLength = -2;
    /**
     * Deserializer reads this as a short object count meaning the pairs run until an End marker.
     */
    public final static byte unknownLength = -1;

    public enum Type {
        Undefined((byte)0x00),
        Boolean((byte)0x11),
        UInt16 ((byte)0x12),
        UInt32 ((byte)0x13),

        Int16  ((byte) 0x14),
        Int32  ((byte) 0x15),
        String ((byte) 0x16),
        Time   ((byte) 0x17),
        Float  ((byte) 0x18),

        ShortObject((byte) 0x19),
        Type((byte) 0x1A),


        Void ((byte) 0x1E),
        Null ((byte) 0x1F),
        Object((byte) 0x20),
        Array ((byte) 0x21),
        Byte ((byte) 0x22),
        UInt64((byte) 0x24),
        Int64((byte) 0x25),
        Double((byte) 0x26),
        Form((byte) 0x2C),
        Collection((byte) 0x2D),
        NoOp((byte) 0x3F),
        End((byte) 0x45), Marker((byte) -86);

        public static final int SIZE = 8;
        private byte byteValue;
        Type(byte value) {
            byteValue = value;
            // Enum constructors run before the enum's own static initializers, so registration
            // goes through getMappings, which creates the map on first use.
            getMappings().put(value, this);
        }

        public byte getValue() {
            return byteValue;
        }

        /**
         * Must keep no initializer: one would run after every constant is built and replace the
         * filled map.
         */
        private static HashMap<Byte, Type> mappings;
        private static HashMap<Byte, Type> getMappings() {
            if (mappings == null) {
                synchronized (Type.class) {
                    if (mappings == null) {
                        mappings = new HashMap<Byte, Type>();
                    }
                }
            }
            return mappings;
        }

        /**
         * A byte with no constant gives null, as HashMap.get does.
         */
        public static Type forValue(byte value) {
            return getMappings().get(value);
        }
    }

    /**
     * Float, String and Byte element classes get their own codes; any other class, or any
     * exception while checking, gives Object.
     */
    public static Type SerializableType(Array array) {
        try {
            if (array.ofClass().equals(Float.class))
                return Type.Float;
            if (array.ofClass().equals(String.class))
                return Type.String;
            if (array.ofClass().equals(Byte.class))
                return Type.Byte;
            return Type.Object;
        } catch (Exception ex) {
            return Type.Object;
        }
    }
}
