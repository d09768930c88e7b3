/*
 * Maps a Java class to the DataType code that Serializer writes after a Type tag. GetCode compares
 * the class by identity against a fixed sequence of classes and returns Undefined for anything not
 * listed, subclasses included.
 */
package com.prirara.serialization.internal;

import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableCollection;
import com.prirara.serialization.SerializableForm;

import java.time.LocalDateTime;

import javax.baja.nre.util.Array;

public final class TypeCoder {


    /**
     * The checks run top to bottom and the first match returns, so Short.class yields UInt16,
     * Integer.class yields UInt32 and Long.class yields UInt64. Primitive classes other than void,
     * such as int.class, fall through to Undefined.
     */
    public static DataType.Type GetCode(Class self) {
        if (self == Boolean.class) return DataType.Type.Boolean;
        if (self == Double.class) return DataType.Type.Double;
        if (self == void.class) return DataType.Type.Void;
        if (self == Short.class) return DataType.Type.UInt16;
        if (self == Integer.class) return DataType.Type.UInt32;
        if (self == Short.class) return DataType.Type.Int16;
        if (self == Integer.class) return DataType.Type.Int32;
        if (self == String.class) return DataType.Type.String;
        if (self == LocalDateTime.class) return DataType.Type.Time;
        if (self == Float.class) return DataType.Type.Float;
        if (self == Object.class) return DataType.Type.Object;
        if (self == Array.class) return DataType.Type.Array;
        if (self == Byte.class) return DataType.Type.Byte;
        if (self == Long.class) return DataType.Type.UInt64;
        if (self == Long.class) return DataType.Type.Int64;
        if (self == SerializableForm.class) return DataType.Type.Form;
        if (self == SerializableCollection.class) return DataType.Type.Collection;
        if (self == DataMarker.class) return DataType.Type.Marker;

        return DataType.Type.Undefined;
    }
}
