/*
 * Wraps a poll reply from the device, which may hold several elements, each tagged as poll, tree
 * or object data. A transport failure arrives through make with a ready code. Otherwise parse
 * hands the raw element list to the base class. The two protected overrides accept only those
 * three markers and convert each element to the matching data type, using the originating
 * request's device extension. The overall code is the first per-element code that is not OK, and
 * the localized message is chosen from that overall code.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;

import java.util.List;

public class PollResponse extends AbstractNanoResponse {
    private PollResponse(AbstractNanoRequest request, ResponseCode responseCode) {
        super(request, responseCode);
    }

    private PollResponse(AbstractNanoRequest request, List<SerializableForm> response) {
        super(request, response);
    }

    public static PollResponse make(AbstractNanoRequest request, ResponseCode responseCode) {
        return new PollResponse(request, responseCode);
    }

    public static PollResponse parse(AbstractNanoRequest request, List<SerializableForm> response) {
        return new PollResponse(request, response);
    }

    @Override
    public AbstractNanoData getResponseData() {
        // Exposes only the element at index 0 as the poll's data, even when the reply carried
        // several elements.
        return super.getResponseData(0);
    }

    @Override
    protected boolean isMalformedResponse(SerializableForm responseContentElement) {
        // An element is malformed unless its marker is one of the three kinds
        // doParseResponseContentElement can convert, so the two lists must be kept in step.
        return !responseContentElement.marker.equals(DataMarker.PollData) &&
                !responseContentElement.marker.equals(DataMarker.TreeData) &&
                !responseContentElement.marker.equals(DataMarker.ObjectData);
    }

    @Override
    public ResponseCode getResponseCode() {
        //Check all responses, stopping at the first one that is not OK
        boolean allOK = true;
        ResponseCode lastResponseCode = ResponseCode.OK;
        // The update clause does the work: after each empty pass it reads the code of element i,
        // and the condition stops as soon as that code is not OK. With codes [OK, ERROR, OK] the
        // loop reads index 0, then index 1, stops and returns ERROR; with no elements it returns
        // OK.
        for (int i = 0; i < getResponseDataSize() && lastResponseCode.equals(ResponseCode.OK); lastResponseCode = getResponseCode(i), i++) {
        }
        return lastResponseCode;
    }

    @Override
    protected AbstractNanoData doParseResponseContentElement(SerializableForm responseContentElement) {
        AbstractNanoData nanoData = null;
        // Markers are compared by identity here; a marker other than the three accepted ones
        // matches no branch and yields null.
        if (responseContentElement.marker == DataMarker.TreeData) {
            nanoData = TreeData.parse(responseContentElement, getRequest().getNe2DeviceExt());
        } else if (responseContentElement.marker == DataMarker.ObjectData) {
            nanoData = ObjectData.parse(responseContentElement, getRequest().getNe2DeviceExt());
        } else if (responseContentElement.marker == DataMarker.PollData) {
            nanoData = PollData.parse(responseContentElement, getRequest().getNe2DeviceExt());
        }
        return nanoData;
    }

    @Override
    public String getLocalizedMessage(int index) {
        String message = "";
        // The message follows the combined code from getResponseCode, so one failing element turns
        // the whole poll's message into its error text; the ERROR text also carries the error
        // message, exception message and stack trace.
        switch (getResponseCode()) {
            case OK:
                message = LEX.getText("POLL_OK");
                break;
            case ERROR:
                message = LEX.getText("POLL_ERROR", new Object[]{getErrorMessage(), getExceptionMessage(), getStackTrace()});
                break;
            case NOT_CONNECTED:
                message = LEX.getText("POLL_NOT_CONNECTED");
                break;
            case NO_RESPONSE:
                message = LEX.getText("POLL_NO_RESPONSE");
                break;
            case INVALID_RESPONSE:
                message = LEX.getText("POLL_INVALID_RESPONSE");
                break;
            default:
                message = LEX.getText("ILLEGAL_RESPONSE_CODE");
        }
        return message;
    }
}
