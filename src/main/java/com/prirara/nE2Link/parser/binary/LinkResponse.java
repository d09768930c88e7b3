/*
 * Represents the device's reply to a link request. Each reply element must carry the existing-link
 * marker and is parsed into ExistingLinkData. Outcomes without device content are built with only
 * a response code. getLocalizedMessage turns the outcome into lexicon text, so the originating
 * request must carry ExistingLinkData.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;

import java.util.List;

/**
 * A User Interface <link> response which is responsible for parsing the newly established link in Niagara.
 */
public class LinkResponse extends AbstractNanoResponse {

    /**
     * Code-only constructor, used by make for outcomes such as NOT_CONNECTED or NO_RESPONSE.
     */
    protected LinkResponse(AbstractNanoRequest request, ResponseCode responseCode) {
        super(request, responseCode);
    }

    private LinkResponse(AbstractNanoRequest request, List<SerializableForm> response) {
        super(request, response);
    }

    /**
     * Response Factory method for a response carrying only a response code.
     * The differentiation of methods based on non-standard responses is to remove the need for callers to do so.
     *
     * @param request request whose results are being received
     * @param responseCode the response code to be set
     * @return the response instance
     */
    public static LinkResponse make(AbstractNanoRequest request, ResponseCode responseCode) {
        return new LinkResponse(request, responseCode);
    }

    /**
     * Builds a response from the device's raw element list, which is handed to the superclass
     * constructor.
     */
    public static LinkResponse parse(AbstractNanoRequest request, List<SerializableForm> response) {

        return new LinkResponse(request, response);
    }

    @Override
    protected boolean isMalformedResponse(SerializableForm responseContentElement) {

        // Any marker other than ExisitingLinkData makes the element malformed; for example, a
        // LogData element here yields true.
        if (!responseContentElement.marker.equals(DataMarker.ExisitingLinkData)) {
            return true;
        }

        return false;
    }

    @Override
    protected AbstractNanoData doParseResponseContentElement(SerializableForm responseContentElement) {
        // Parsing is delegated to ExistingLinkData.parse, so the element is read as source and
        // target object and slot ids.
        return ExistingLinkData.parse(responseContentElement);
    }

    @Override
    public ExistingLinkData getResponseData() {
        return (ExistingLinkData) super.getResponseData();
    }

    @Override
    public String getLocalizedMessage(int index) {
        // The cast assumes the originating request carries ExistingLinkData. Its four ids describe
        // the attempted link and fill every non-OK message.
        ExistingLinkData requestData = (ExistingLinkData) getRequest().getRequestData();

        final int sourceComponentId = requestData.getSourceObjectId();
        final int sourceSlotId = requestData.getSourceSlotId();
        final int targetComponentId = requestData.getTargetObjectId();
        final int targetSlotId = requestData.getTargetSlotId();

        switch (getResponseCode()) {
            case OK:
                // On OK the ids come from the parsed response data, that is, the link as the
                // device reports it, not as requested.
                return LEX.getText("LINK_OK", new Object[]{
                        getResponseData().getSourceObjectId(),
                        getResponseData().getSourceSlotId(),
                        getResponseData().getTargetObjectId(),
                        getResponseData().getTargetSlotId()
                });
            case ERROR:
                // Error text appends the error message, exception message and stack trace after
                // the four requested ids.
                return LEX.getText("LINK_ERROR", new Object[]{
                        sourceComponentId,
                        sourceSlotId,
                        targetComponentId,
                        targetSlotId,
                        getErrorMessage(),
                        getExceptionMessage(),
                        getStackTrace()
                });
            case NOT_CONNECTED:
                return LEX.getText("LINK_NOT_CONNECTED", new Object[]{
                        sourceComponentId,
                        sourceSlotId,
                        targetComponentId,
                        targetSlotId
                });
            case NO_RESPONSE:
                return LEX.getText("LINK_NO_RESPONSE", new Object[]{
                        sourceComponentId,
                        sourceSlotId,
                        targetComponentId,
                        targetSlotId
                });
            case INVALID_RESPONSE:
                return LEX.getText("LINK_INVALID_RESPONSE", new Object[]{
                        sourceComponentId,
                        sourceSlotId,
                        targetComponentId,
                        targetSlotId
                });
            // Any response code not handled above gets generic illegal-code text without ids.
            default:
                return LEX.getText("ILLEGAL_RESPONSE_CODE");
        }
    }

}
