/*
 * Serializes a collection or a single form into bytes. Both Process methods share one static
 * 4096-byte Baja ByteBuffer guarded by bufferLock. Open resets that buffer and wraps it in a
 * Serializer, and Close copies the written bytes out, so both calls run under the lock to keep
 * concurrent callers from mixing their output. ProcessStream instead writes through a
 * ChunkedDataWriter on the caller's stream and takes no lock.
 */
package com.prirara.serialization.internal;

import com.prirara.serialization.SerializableCollection;
import com.prirara.serialization.SerializableForm;

import java.io.IOException;

import javax.baja.nre.util.ByteBuffer;

public class iSMASerializer {

    /**
     * Reused across calls and reset in Open, so its contents belong only to the caller holding
     * bufferLock.
     */
    private static ByteBuffer buffer = new ByteBuffer(new byte[4096]);
    private static Object bufferLock = new Object();

    public static byte[] Process(SerializableCollection collection) throws Exception {
        synchronized (bufferLock) {
            try {
                Serializer serializer = Open();

                serializer.Write(collection);

                return Close(serializer);
            } catch (Exception e) {
                e.printStackTrace();
                // Errors are logged here and passed on to the caller.
                throw e;
            }
        }
    }

    public static byte[] Process(SerializableForm form) throws Exception {
        synchronized (bufferLock) {
            Serializer serializer = Open();

            // A lone form is wrapped in a one-item array header with element code Form, unlike the
            // collection overload, which writes the collection's own tag directly.
            serializer.WriteArrayHeader(1, DataType.Type.Form);
            serializer.Write(form);

            return Close(serializer);
        }
    }

    public static void ProcessStream(SerializableForm form, ByteBuffer stream) throws Exception {
        // The caller's stream is wrapped here, so the shared buffer and its lock are not involved.
        final ChunkedDataWriter writer = new ChunkedDataWriter(stream);
        Serializer serializer = new Serializer(writer);

        serializer.WriteArrayHeader(1, DataType.Type.Form);
        serializer.Write(form);
        serializer.Close();
    }

    private static Serializer Open() {
        buffer.reset();

        Serializer serializer = new Serializer(buffer);

        serializer.BeginSerialize();

        return serializer;
    }

    /**
     * Runs EndSerialize, Serialize, then Close, in that order. The returned array is a new one, so
     * it stays valid after the next Open resets the shared buffer.
     */
    private static byte[] Close(Serializer serializer) throws IOException {
        serializer.EndSerialize();

        byte[] result = serializer.Serialize();
        serializer.Close();

        return result;
    }
}
