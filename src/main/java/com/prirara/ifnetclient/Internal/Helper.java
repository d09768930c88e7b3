package com.prirara.ifnetclient.Internal;

import com.prirara.serialization.Deserialization;
import com.prirara.serialization.SerializableCollection;
import com.prirara.serialization.SerializableForm;
import com.prirara.serialization.internal.EndOfStreamException;
import com.prirara.serialization.internal.InvalidCastException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

/**
 * Helper methods for internal use.
 */
public final class Helper {

    /**
     * Extracts serializable data from the binary data received.
     * It is possible for binary data to not be serializable.
     * In this case, as safety measure an empty array of objects
     * is returned.
     * @param binaryData the data from the stream.
     * @return {@link SerializableForm} array.
     * @throws EndOfStreamException Given data may be incomplete! Critical error.
     * @throws Exception General unknown error occurred.
     * @throws InvalidCastException An object could not be created.
     */
    public static SerializableForm[] ToSerializableForms(byte[] binaryData)
        throws EndOfStreamException, Exception, InvalidCastException
    {
        // Any failure, including a failed cast of an element, is printed and swallowed, so callers
        // get an empty array rather than an exception.
        try {
            // A null input skips deserialization and falls through to the empty array.
            if (null != binaryData) {
                SerializableCollection sCollection = Deserialization.Deserialize(binaryData);
                List<SerializableForm> sForms = new ArrayList<>();
                // Every element must be a SerializableForm; one element of another type makes the
                // whole call return an empty array.
                for (Object serializable : sCollection) {
                    sForms.add((SerializableForm)serializable);
                }
                // The array is sized from the list actually filled, not from the collection's
                // declared count.
                SerializableForm[] serializableObjects = new SerializableForm[sForms.size()];
                int i = 0;
                for (SerializableForm nextObject : sForms) {
                    serializableObjects[i++] = nextObject;
                }
                return serializableObjects;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new SerializableForm[] {};
    }
    
    /**
     * Creates an array from an {@code SerializableCollection}.
     * @param self the collection.
     * @return a {@code SerializableForm} array.
     */
    public static SerializableForm[] ToArray(SerializableCollection self) {
        // The array is sized by Count, so if iteration yields more items than Count this throws
        // ArrayIndexOutOfBoundsException, and if fewer, trailing slots stay null.
        SerializableForm[] table = new SerializableForm[self.Count];
        int i = 0;
        // Elements are cast here, so an element that is not a SerializableForm throws
        // ClassCastException.
        for (Object form : self) {
            table[i++] = (SerializableForm) form;
        }
        return table;
    }
    
    /**
     * Creates a list from a {@code SerializableCollection}.
     * @param self the collection.
     * @return a {@code List}
     */
    public static ArrayList<SerializableForm> ToList(SerializableCollection self) {
        ArrayList<SerializableForm> alist = new ArrayList<>(self.Count);
        // The raw cast skips the element type check, so non-SerializableForm items get in and only
        // fail later when read as SerializableForm.
        for (Object object : self) {
            ((ArrayList) alist).add(object);
        }
        return alist;
    }

    /**
     * A handy way to verify if an exception was a timeout.
     * @param self the thrown exception.
     */
    public static boolean IsTimeout(Exception self) {
        // Any RemoteException counts as a timeout, not only actual timeouts.
        return self instanceof RemoteException;
    }
    
}
