package com.prirara.ifnetclient.comm;

import com.prirara.ifnetclient.Internal.Helper;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;
import com.prirara.serialization.internal.EndOfStreamException;
import com.prirara.serialization.internal.InvalidCastException;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a response coming from the device. The response provides access to the deserialized content of the response body,
 * as well as the status of the response.
 */
public class Response {
    /**
     * The status if the response. Refer to https://en.wikipedia.org/wiki/List_of_HTTP_status_codes.
     */
    public int status = 406;
    /**
     * Information contained in headers tied to this response.
     */
    public HttpHeaders headers;
    /**
     * The endpoint that generated this response.
     */
    public Endpoint endpoint;
    /**
     * Deserialized content of the response body.
     */
    SerializableForm[] content;

    public Response(Endpoint forRequest) {
        endpoint = forRequest;
    }

    /**
     * A body that fails to deserialize leaves content null, which makes isValid false and Errors
     * empty.
     */
    public Response(Endpoint request, int code, byte[] data) throws EndOfStreamException, Exception, InvalidCastException {
        status = code;
        try {
            content = Helper.ToSerializableForms(data);
        } catch (Exception e) {
            e.printStackTrace();
            content = null;
        }
        headers = Headers.Empty;
        endpoint = request;
    }

    /**
     * Gets a valid response with the given body.
     * @param request The endpoint to be associated to this response.
     * @param data The body of this response.
     */
    public static Response OK(Endpoint request, byte[] data) throws EndOfStreamException, Exception, InvalidCastException {
        return new Response(request, 200, data);
    }

    /**
     * Gets a response indicating the request has failed with the given status code.
     * @param request The endpoint to be associated to this response.
     * @param status The status code for this response.
     */
    public static Response Failed(Endpoint request, int status) throws EndOfStreamException, Exception, InvalidCastException {
        return new Response(request, status, null);
    }

    /**
     * Gets a value that indicates whether this response is valid.
     */
    public final boolean isValid() {
        // Status 200 alone is not enough; at least one deserialized form is required.
        return status == 200 && content != null && content.length > 0;
    }

    /**
     * Gets the errors contained in this response. Caller should check this array if client action might be required.
     */
    public final SerializableForm[] Errors() {
        // Null content yields an empty array, never null.
        if (content == null)
            return new SerializableForm[0];
        List<SerializableForm> serializableForms = new ArrayList<>();
        for(SerializableForm form : content){
            if(form.marker == DataMarker.ErrorData){
                serializableForms.add(form);
            }
        }
        return serializableForms.toArray(new SerializableForm[0]);
    }

    public void invoke(Response failed) {
    }
}
