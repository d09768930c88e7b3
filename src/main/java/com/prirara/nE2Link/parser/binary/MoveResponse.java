package com.prirara.nE2Link.parser.binary;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;

import java.util.List;

/**
 * A User Interface move response which is responsible for parsing the moved component in Niagara.
 */
public class MoveResponse extends AbstractNanoResponse {

    /**
     * Constructor for a Response with response code
     * @param request request whose results are being received
     * @param responseCode the response code to be set
     */
    private MoveResponse(AbstractNanoRequest request, ResponseCode responseCode) {
        super(request, responseCode);
    }

    /**
     * Constructor for a response from a device
     * @param request request whose results are being received
     * @param response the device response
     */
    private MoveResponse(AbstractNanoRequest request, List<SerializableForm> response) {
        super(request, response);
    }

    /**
     * Make Factory method for a "local" response. The differentiation of methods based on non-standard responses is to remove the need for callers to do so.
     * @param request request whose results are being received
     * @param responseCode the response code to be set
     * @return the response carrying the given response code
     */
    public static MoveResponse make(AbstractNanoRequest request, ResponseCode responseCode) {
        return new MoveResponse(request, responseCode);
    }


    /**
     * Factory method for a parsed response. The differentiation of methods based on non-standard responses is to remove the need for callers to do so.
     * @param request request whose results are being received
     * @param response the device response
     * @return the parsed response containing move responses.
     */
    public static MoveResponse parse(AbstractNanoRequest request, List<SerializableForm> response) {
        return new MoveResponse(request, response);
    }


    /**
     * Returns the first object data resulting from parsing the move response received from the device
     * @return the first parsed object data received from the device
     */
    @Override
    public ObjectData getResponseData() {
        // Only the element at index 0 is returned. Any further parsed elements are ignored here.
        return (ObjectData) super.getResponseData(0);
    }

    /**
     * Override that validates if the Object Data is not null and has a valid global Index.
     * @param parsedData result of parsing
     * @return true if the result of parsing the data is invalid, false otherwise
     */
    @Override
    protected boolean isParsedDataInvalid(AbstractNanoData parsedData) {
        ObjectData objectData = (ObjectData) parsedData;
        // The base check runs first, so a null result short-circuits before getGlobalIndex is
        // called. A global index of -1 also counts as invalid.
        return super.isParsedDataInvalid(parsedData) || objectData.getGlobalIndex() == -1;
    }

    /**
     * Returns <code>true</code> if the content element of the response is not object data
     * @param responseContentElement the element to verify
     * @return true if the element is not marked as object data
     */
    @Override
    protected boolean isMalformedResponse(SerializableForm responseContentElement) {

        // Any element not marked as object data makes the whole response malformed.
        if (!responseContentElement.marker.equals(DataMarker.ObjectData)) {
            return true;
        }

        return false;
    }

    /**
     * Parses the response content element into object data.
     * @param responseContentElement the response content element to be parsed
     * @return the parsed object instance
     */
    @Override
    protected AbstractNanoData doParseResponseContentElement(SerializableForm responseContentElement) {
        // The device extension is passed so the object data can be resolved against that device.
        ObjectData nanoObject = ObjectData.parse(responseContentElement, getRequest().getNe2DeviceExt());
        return nanoObject;
    }

    /**
     * Returns a message describing the response of the move request.
     * On error, the error message is included.
     * @return the localized message describing the outcome of the request
     */
    @Override
    public String getLocalizedMessage(int index) {

        // The cast assumes the request is a MoveRequest. The requester may be null, as
        // MoveRequest's constructor sets it so.
        BNanoBaseComponent requestData = ((MoveRequest) this.getRequest()).getClientRequestData();
        // Each name falls back to an empty string when there is no requester, so the message
        // arguments are never null.
        String extTypeName = null != requestData ? requestData.getOriginNameFromLibrary() : "";
        String extAssemblyName = null != requestData ? requestData.getAssemblyInfo() : "";
        String nanoName = null != requestData ? requestData.getNanoName() : "";

        String message = "";
        switch (getResponseCode()) {
            case OK:
                message =  LEX.getText("MOVE_OK", new Object[]{
                        nanoName,
                        extTypeName,
                        extAssemblyName});
                break;
            case ERROR:
                // Only the error message is passed, not the component names.
                message =  LEX.getText("MOVE_ERROR", new Object[]{
                        getErrorMessage()});
                break;
            case NOT_CONNECTED:
                message =  LEX.getText("MOVE_NOT_CONNECTED", new Object[]{
                        nanoName,
                        extTypeName,
                        extAssemblyName});
                break;
            case NO_RESPONSE:
                message =  LEX.getText("MOVE_NO_RESPONSE", new Object[]{
                        nanoName,
                        extTypeName,
                        extAssemblyName});
                break;
            case INVALID_RESPONSE:
                message =  LEX.getText("MOVE_INVALID_RESPONSE", new Object[]{
                        nanoName,
                        extTypeName,
                        extAssemblyName});
                break;
            default:
                // Returns directly, skipping the message variable used by the other cases.
                return LEX.getText("ILLEGAL_RESPONSE_CODE");
        }
        return message;
    }

}
