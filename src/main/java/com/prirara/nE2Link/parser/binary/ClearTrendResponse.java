/*
 * Holds the result of a clear-trend request, either as a bare response code or as a reply parsed
 * from the device. The overridden checks require each reply element to carry the ObjectData
 * marker, parse it as ObjectData against the request's device, and treat a result with global
 * index -1 as invalid. getLocalizedMessage turns the response code into text using the arguments
 * of the originating ClearTrendRequest.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.nE2Link.trends.BTrendRemovingArgs;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;

import java.util.List;

public class ClearTrendResponse extends AbstractNanoResponse
{
    private ClearTrendResponse(AbstractNanoRequest request, ResponseCode responseCode) { super(request, responseCode); }
    private ClearTrendResponse(AbstractNanoRequest request, List<SerializableForm> response) { super(request, response); }

    /**
     * make is used for outcomes decided before any reply was read; parse wraps an actual reply.
     */
    public static ClearTrendResponse make(AbstractNanoRequest request, ResponseCode responseCode) { return new ClearTrendResponse(request, responseCode); }
    public static ClearTrendResponse parse(AbstractNanoRequest request, List<SerializableForm> response) { return new ClearTrendResponse(request, response); }

    /**
     * Only the first parsed element is exposed.
     */
    @Override public ObjectData getResponseData() { return (ObjectData) super.getResponseData(0); }

    @Override
    protected boolean isMalformedResponse(SerializableForm responseContentElement) { return !responseContentElement.marker.equals(DataMarker.ObjectData); }

    @Override
    protected AbstractNanoData doParseResponseContentElement(SerializableForm responseContentElement)
    {
        ObjectData nanoObject = ObjectData.parse(responseContentElement, getRequest().getNe2DeviceExt());
        return nanoObject;
    }

    @Override
    protected boolean isParsedDataInvalid(AbstractNanoData parsedData)
    {
        ObjectData objectData = (ObjectData) parsedData;
        // Adds one rule to the base checks: an object whose global index is -1 counts as invalid.
        return super.isParsedDataInvalid(parsedData) || objectData.getGlobalIndex() == -1;
    }

    @Override
    public String getLocalizedMessage(int index)
    {
        AbstractNanoRequest abstractRequest = getRequest();
        BTrendRemovingArgs requestData = ((ClearTrendRequest) abstractRequest).getClientRequestData();
        String guid = requestData.getGuid();
        long startedStampRemoving = requestData.getStartedStampRemoving();
        String message = "";
        switch (getResponseCode())
        {
            case OK:
                message = LEX.getText("CLEAR_TREND_OK", new Object[]{guid, startedStampRemoving});
                break;
            case ERROR:
                message = LEX.getText("CLEAR_TREND_ERROR", new Object[]{getErrorMessage(), getExceptionMessage(), getStackTrace()});
                break;
            case NOT_CONNECTED:
                message = LEX.getText("CLEAR_TREND_NOT_CONNECTED", new Object[]{guid, startedStampRemoving});
                break;
            case NO_RESPONSE:
                message = LEX.getText("CLEAR_TREND_NO_RESPONSE", new Object[]{guid, startedStampRemoving});
                break;
            case INVALID_RESPONSE:
                message = LEX.getText("CLEAR_TREND_INVALID_RESPONSE", new Object[]{guid, startedStampRemoving});
                break;
            default:
                return LEX.getText("ILLEGAL_RESPONSE_CODE");
        }

        return message;
    }
}
