package com.prirara.ifnetclient.Internal;

import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableCollection;
import com.prirara.serialization.SerializableForm;

import javax.baja.util.BUuid;

/**
 * These fixed forms are requests known by JACE based on the
 * {@code DataMarker} IDs.
 */
public final class Notation
{
    
    /**
     * Create a full {@code byte} array
     * associated with the given marker.
     * @param marker optional marker for responses.
     * @param parameters parameters known for the request.
     * @return a `byte` array
     */
    public static byte[] RequestData(DataMarker marker, SerializableForm ...parameters) throws Exception {
        // A null marker is allowed; a non-null marker must be a request marker or the call fails
        // before anything is serialized.
        if (null != marker && DataMarker.IsMarkingRequest(marker) == false) {
            throw new IllegalArgumentException(String.format("Request marker is wrong: %1$s", marker.getValue()));
        }
        SerializableCollection data = new SerializableCollection();
        // A null varargs array is treated like no parameters.
        if (null != parameters) {
            for (SerializableForm param : parameters) {
                data.Add(param);
            }
        }
        // With a marker, the parameters become the child elements of one marked form; without one,
        // the bare collection is serialized.
        if (null != marker) {
            SerializableForm requestData = new SerializableForm(marker);
            requestData.elements = data;
            return requestData.Serialize();
        }
        return data.Serialize();
    }
    
    /**
     * Creates an {@code AuthorizationData} validated {@code SerializableForm} from the given parameters.
     */
    public static SerializableForm Authorization(BUuid nonce, String passwordHash) {
        SerializableForm serializableForm = new SerializableForm(DataMarker.AuthorizationData);
        // The nonce comes first and the hash second; readers depend on this order.
        serializableForm.data = new String[] { nonce.toString(), passwordHash };
        return serializableForm;
    }

    /**
     * Creates an {@code UserIdData} validated {@code SerializableForm} from the given parameters.
     */
    public static SerializableForm Identification(String username) {
        SerializableForm serializableForm = new SerializableForm(DataMarker.UserIdData);
        serializableForm.data = new String[] { username };
        return serializableForm;
    }
        
}
