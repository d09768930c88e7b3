/*
 * Turns a byte array into a SerializableCollection through Deserializer. It accepts either a
 * collection at the top level or an array whose first item is a collection or whose items are
 * forms. Exceptions thrown while decoding are printed and not rethrown, and whatever collection
 * was built up to that point is returned.
 */
package com.prirara.serialization.internal;

import com.prirara.serialization.SerializableCollection;
import com.prirara.serialization.SerializableForm;

import javax.baja.nre.util.Array;

public class iSMADeserializer {

    public static SerializableCollection Process(byte[] bytes) throws InvalidCastException, EndOfStreamException {
        final Deserializer deserializer = new Deserializer(bytes);

        // Empty input returns an empty collection without decoding, though the Deserializer above
        // has already been created.
        if (bytes.length == 0) {
            return new SerializableCollection();
        }

        SerializableCollection result = new SerializableCollection();

        try {
            final Object raw = deserializer.Deserialize();

            if (raw instanceof Array) {
                Object[] output = ((Array)raw).array();
                // Only the first element decides the shape. If it is a collection, it becomes the
                // result and the later elements are ignored; otherwise each element is cast to
                // SerializableForm and added in order.
                if (output[0] instanceof SerializableCollection) result = (SerializableCollection)output[0];
                else for (int i = 0; i < output.length; i++) result.Add((SerializableForm)output[i]);
            }
            else result = (SerializableCollection)raw;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
