/*
 * Carries the outcome of an add-component request. make builds it from a status code alone, and
 * parse builds it from the reply list. The protected overrides require each reply element to carry
 * the ObjectData marker, turn each into ObjectData for the request's device extension, and reject
 * a parsed object whose global index is -1. getLocalizedMessage picks a lexicon entry from the
 * response code and fills it with the component's name, type name and assembly info.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;

import java.util.List;

public class AddResponse extends AbstractNanoResponse
{
    private AddResponse(AbstractNanoRequest request, ResponseCode responseCode)
    {
        super(request, responseCode);
    }

    private AddResponse(AbstractNanoRequest request, List<SerializableForm> response)
    {
        super(request, response);
    }

    public static AddResponse make(AbstractNanoRequest request, ResponseCode responseCode)
    {
        return new AddResponse(request, responseCode);
    }

    public static AddResponse parse(AbstractNanoRequest request, List<SerializableForm> response)
    {
        return new AddResponse(request, response);
    }

    /* *************************************************************************************************************
        public methods
    ************************************************************************************************************* */
    @Override
    public ObjectData getResponseData()
    {
        // Only element 0 of the parsed data is returned. It is cast to the type that
        // doParseResponseContentElement produces.
        return (ObjectData) super.getResponseData(0);
    }

    @Override
    protected boolean isMalformedResponse(SerializableForm responseContentElement)
    {
        // Elements carrying any marker other than ObjectData count as malformed.
        if (!responseContentElement.marker.equals(DataMarker.ObjectData)) { return true; }
        return false;
    }

    @Override
    protected AbstractNanoData doParseResponseContentElement(SerializableForm responseContentElement)
    {
        // The request's device extension is passed so the object is parsed against the device that
        // answered.
        ObjectData nanoObject = ObjectData.parse(responseContentElement, getRequest().getNe2DeviceExt());
        return nanoObject;
    }

    @Override
    protected boolean isParsedDataInvalid(AbstractNanoData parsedData)
    {
        ObjectData objectData = (ObjectData) parsedData;
        // On top of the base checks, an object whose global index is -1 is rejected.
        return super.isParsedDataInvalid(parsedData) || objectData.getGlobalIndex() == -1;
    }

    @Override
    public String getLocalizedMessage(int index)
    {
        BNanoBaseComponent requestData = ((AddRequest) getRequest()).getClientRequestData();
        String extTypeName         = requestData.getOriginNameFromLibrary();
        String extAssemblyName     = requestData.getAssemblyInfo();

        ObjectData responseData = getResponseData();

        // Each case either assigns message or returns directly, so the empty starting value is
        // never returned for a known code.
        String message = "";

        switch (getResponseCode())
        {
            case OK:
                message = LEX.getText
                ("ADD_OK",
                 new Object[] {requestData.getNanoName(), extTypeName, extAssemblyName}
                );
                break;
            case ERROR:
                // ERROR uses its entry with no arguments, unlike the other codes.
                message = LEX.getText
                ("ADD_ERROR");
                break;
            case NOT_CONNECTED:
                message = LEX.getText
                ("ADD_NOT_CONNECTED",
                 new Object[] {requestData.getNanoName(), extTypeName, extAssemblyName}
                );
                break;
            case NO_RESPONSE:
                message = LEX.getText
                ("ADD_NO_RESPONSE",
                 new Object[] {requestData.getNanoName(), extTypeName, extAssemblyName}
                );
                break;
            case INVALID_RESPONSE:
                message = LEX.getText
                ("ADD_INVALID_RESPONSE",
                 new Object[] {requestData.getNanoName(), extTypeName, extAssemblyName}
                );
                break;
            default:
                // An unrecognised code returns generic text directly and bypasses message.
                return LEX.getText("ILLEGAL_RESPONSE_CODE");
        }

        return message;
    }
}
