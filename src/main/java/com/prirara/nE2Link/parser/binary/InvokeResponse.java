/*
 * Holds the outcome of an InvokeRequest. Replies must carry WriteData elements, the same type as
 * the request payload: any other marker is malformed, and accepted elements are decoded by
 * WriteData.parse. Unlike the folder and file responses, getResponseData keeps the base
 * AbstractNanoData type. getLocalizedMessage rebuilds the four action fields used in the request
 * summary and picks text by response code.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.nE2Link.actions.BNanoInvocationArg;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;

import java.util.List;

public class InvokeResponse extends AbstractNanoResponse
{
    /**
     * This constructor is protected while the list-based one is private, so subclasses and package
     * classes can create coded responses directly.
     */
    protected InvokeResponse(final AbstractNanoRequest request, final ResponseCode responseCode)
    {
        super(request, responseCode);
    }

    private InvokeResponse(final AbstractNanoRequest request, final List<SerializableForm> response)
    {
        super(request, response);
    }

    public static InvokeResponse make(final AbstractNanoRequest request, final ResponseCode responseCode)
    {
        return new InvokeResponse(request, responseCode);
    }

    public static InvokeResponse parse(final AbstractNanoRequest request, final List<SerializableForm> response)
    {
        return new InvokeResponse(request, response);
    }

    @Override
    public AbstractNanoData getResponseData()
    {
        // No cast is applied, so callers receive the base AbstractNanoData type.
        return super.getResponseData();
    }

    @Override
    protected boolean isMalformedResponse(final SerializableForm responseContentElement)
    {
        // Only DataMarker.WriteData passes; every other marker is reported as malformed.
        return responseContentElement.marker.equals(DataMarker.WriteData) ? false : true;
    }

    @Override
    protected AbstractNanoData doParseResponseContentElement(SerializableForm responseContentElement)
    {
        // Each accepted element is decoded with WriteData.parse, the same type InvokeRequest
        // sends.
        return WriteData.parse(responseContentElement);
    }

    @Override
    public String getLocalizedMessage(final int verbosityLevel)
    {
        // This assumes the request is an InvokeRequest. Null property and parameter become empty
        // strings as in the request summary, and the source component must be non-null.
        final BNanoInvocationArg requestData = ((InvokeRequest) getRequest()).getClientRequestData();

        final String sourceComponent = requestData.getActionSourceComponent().getNanoName();
        final String actionProperty = (null == requestData.getActionProperty()? "" : requestData.getActionProperty().toString());
        final String actionName = requestData.getActionName();
        final String parameter = (null == requestData.getActionParameter() ? "" : requestData.getActionParameter().toString());

        String message = "";
        // A null code throws NullPointerException; unlisted constants return the
        // ILLEGAL_RESPONSE_CODE text.
        switch (getResponseCode())
        {
            case OK:
                message = LEX.getText("INVOKE_OK", sourceComponent, actionProperty, actionName, parameter);
                break;
            case ERROR:
                message =  LEX.getText("INVOKE_ERROR", sourceComponent, actionProperty, actionName, parameter);
                break;
            case NOT_CONNECTED:
                message = LEX.getText("INVOKE_NOT_CONNECTED", sourceComponent, actionProperty, actionName, parameter);
                break;
            case NO_RESPONSE:
                message = LEX.getText("INVOKE_NO_RESPONSE", sourceComponent, actionProperty, actionName, parameter);
                break;
            case INVALID_RESPONSE:
                message = LEX.getText("INVOKE_INVALID_RESPONSE", sourceComponent, actionProperty, actionName, parameter);
                break;
            default:
                return LEX.getText("ILLEGAL_RESPONSE_CODE");
        }

        return message;
    }
}
