/*
 * Holds the result of a tag update request, which carries no content of its own: each element is
 * accepted as well formed, parsed to no data and never judged invalid. make builds it from a
 * response code alone, parse from the raw response elements. getLocalizedMessage turns the
 * response code into lexicon text naming the component that owns the requested tag set.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.tagging.nanoTags.BSetOfNanoTags;
import com.prirara.serialization.SerializableForm;

import java.util.List;

public class UpdateTagsResponse extends AbstractNanoResponse {

    private UpdateTagsResponse(AbstractNanoRequest request, ResponseCode responseCode) { super(request, responseCode); }

    private UpdateTagsResponse(AbstractNanoRequest request, List<SerializableForm> response) {
        super(request, response);
    }

    public static UpdateTagsResponse make(AbstractNanoRequest request, ResponseCode responseCode) {
        return new UpdateTagsResponse(request, responseCode);
    }

    public static UpdateTagsResponse parse(AbstractNanoRequest request, List<SerializableForm> response) {
        return new UpdateTagsResponse(request, response);
    }

    @Override
    protected boolean isMalformedResponse(SerializableForm responseContentElement) {
        return false;
    }

    @Override
    protected AbstractNanoData doParseResponseContentElement(SerializableForm responseContentElement) {
        // Yields no data, since this response only reports an outcome.
        return null;
    }

    @Override
    protected boolean isParsedDataInvalid(AbstractNanoData parsedData) {
        return false;
    }

    @Override
    public String getLocalizedMessage(int index) {
        // The request's client data must be a BSetOfNanoTags; any other type makes this cast throw
        // ClassCastException.
        final BSetOfNanoTags requestData = (BSetOfNanoTags) getRequest().getClientRequestData();
        BNe2DeviceExt device = getRequest().getNe2DeviceExt();
        final BNanoBaseComponent targetComponent = device.getComponentCache().get(requestData.getOwnerPersistentId());
        // Falls back to the lexicon's "unknown" text when the owner is not in the device's
        // component cache.
        final String targetComponentName = targetComponent != null ? targetComponent.getNanoName() : LEX.get("UNKNOWN", "unknown");
        String message = "";
        switch (getResponseCode()) {
            case OK:
                message = LEX.getText("UPDATE_TAGS_OK", new Object[] {targetComponentName, requestData});
                break;
            case ERROR:
                // The error text reports the error message, exception message and stack trace
                // instead of the component name and tag set.
                message = LEX.getText("UPDATE_TAGS_ERROR", new Object[] {getErrorMessage(), getExceptionMessage(), getStackTrace()});
                break;
            case NOT_CONNECTED:
                message = LEX.getText("UPDATE_TAGS_NOT_CONNECTED", new Object[] {targetComponentName, requestData});
                break;
            case NO_RESPONSE:
                message = LEX.getText("UPDATE_TAGS_NO_RESPONSE", new Object[] {targetComponentName, requestData});
                break;
            case INVALID_RESPONSE:
                message = LEX.getText("UPDATE_TAGS_INVALID_RESPONSE", new Object[] {targetComponentName, requestData});
                break;
            default:
                // Used for any response code without its own message.
                message = LEX.getText("ILLEGAL_RESPONSE_CODE");
        }
        return message;
    }

}
