/*
 * Holds the outcome of a LabelsUpdateRequest. Its element hooks accept every element and decode
 * none, so this class builds no typed data from the reply. getLocalizedMessage describes the
 * source component and the pending value by response code. For ERROR it also adds the error
 * message, exception message and stack trace supplied by the base class.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.actions.BDynamicChoiceRangeChangedArg;
import com.prirara.serialization.SerializableForm;

import java.util.List;

public class LabelsUpdateResponse extends AbstractNanoResponse
{
    /**
     * The constructors are private; make gives coded outcomes and parse wraps a non-null reply
     * list.
     */
    private LabelsUpdateResponse(final AbstractNanoRequest request, final ResponseCode responseCode)
    {
        super(request, responseCode);
    }

    private LabelsUpdateResponse(final AbstractNanoRequest request, final List<SerializableForm> response)
    {
        super(request, response);
    }

    public static LabelsUpdateResponse make(final AbstractNanoRequest request, final ResponseCode responseCode)
    {
        return new LabelsUpdateResponse(request, responseCode);
    }

    public static LabelsUpdateResponse parse(final AbstractNanoRequest request, final List<SerializableForm> response)
    {
        return new LabelsUpdateResponse(request, response);
    }

    @Override
    protected boolean isMalformedResponse(final SerializableForm responseContentElement)
    {
        // Every element is treated as well formed, whatever its marker.
        return false;
    }

    @Override
    protected AbstractNanoData doParseResponseContentElement(SerializableForm responseContentElement)
    {
        // This yields null for each element, so no typed data is decoded from the reply.
        return null;
    }

    @Override
    public String getLocalizedMessage(final int verbosityLevel)
    {
        // This assumes the request is a LabelsUpdateRequest; its argument supplies both the
        // component and the pending value.
        final BDynamicChoiceRangeChangedArg requestData = ((LabelsUpdateRequest)getRequest()).getClientRequestData();

        final BNanoBaseComponent component = requestData.getSourceComponent();
        requestData.getPendingValue();
        // String + char appends the '@' character, giving the same "text@id" form as the request
        // summary, for example "A@3". Each case below replaces message with full text that embeds
        // this value.
        String message = requestData.getPendingValue().toString() + '@' + requestData.getPendingValue().getGenuineId();

        // A null code throws NullPointerException; unlisted constants return the
        // ILLEGAL_RESPONSE_CODE text without the component details.
        switch (getResponseCode())
        {
            case OK:
                message = LEX.getText("LABELS_UPDATE_OK",
                        component.getNanoName(),
                        component.getOriginNameFromLibrary(),
                        component.getPersistentId(),
                        message);
                break;
            case ERROR:
                // Only ERROR passes seven arguments; the last three are the base class's error
                // message, exception message and stack trace.
                message = LEX.getText("LABELS_UPDATE_ERROR",
                        component.getNanoName(),
                        component.getOriginNameFromLibrary(),
                        component.getPersistentId(),
                        message,
                        getErrorMessage(),
                        getExceptionMessage(),
                        getStackTrace());
                break;
            case NOT_CONNECTED:
                message = LEX.getText("LABELS_UPDATE_NOT_CONNECTED",
                        component.getNanoName(),
                        component.getOriginNameFromLibrary(),
                        component.getPersistentId(),
                        message);
                break;
            case NO_RESPONSE:
                message = LEX.getText("LABELS_UPDATE_NO_RESPONSE",
                        component.getNanoName(),
                        component.getOriginNameFromLibrary(),
                        component.getPersistentId(),
                        message);
                break;
            case INVALID_RESPONSE:
                message = LEX.getText("LABELS_UPDATE_INVALID_RESPONSE",
                        component.getNanoName(),
                        component.getOriginNameFromLibrary(),
                        component.getPersistentId(),
                        message);
                break;
            default:
                return LEX.getText("ILLEGAL_RESPONSE_CODE");
        }

        return message;
    }
}
