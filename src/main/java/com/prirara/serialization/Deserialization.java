/*
 * Turns a received byte array into a SerializableCollection by handing it straight to
 * iSMADeserializer.Process, whose exceptions pass through unchanged.
 */
package com.prirara.serialization;

import com.prirara.serialization.internal.EndOfStreamException;
import com.prirara.serialization.internal.InvalidCastException;
import com.prirara.serialization.internal.iSMADeserializer;

public class Deserialization {

    /// Deserialize response
    public static SerializableCollection Deserialize(byte[] data) throws EndOfStreamException, Exception, InvalidCastException {
        return iSMADeserializer.Process(data);
    }
}
