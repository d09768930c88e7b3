/*
 * Wraps the device's reply to a reorder request, accepting only object data elements and
 * converting them with ObjectData.parse using the request's device extension. A parsed object
 * whose global index is -1 also counts as invalid, on top of the base class checks. Messages
 * describe the reordered component by name, library origin name and assembly info, all taken from
 * the originating ReorderRequest.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;

import java.util.List;

public class ReorderResponse extends AbstractNanoResponse {

    private ReorderResponse(AbstractNanoRequest request, ResponseCode responseCode) {
        super(request, responseCode);
    }

    private ReorderResponse(AbstractNanoRequest request, List<SerializableForm> response) {
        super(request, response);
    }

    public static ReorderResponse make(AbstractNanoRequest request, ResponseCode responseCode) {
        return new ReorderResponse(request, responseCode);
    }

    public static ReorderResponse parse(AbstractNanoRequest request, List<SerializableForm> response) {
        return new ReorderResponse(request, response);
    }

    @Override
    public ObjectData getResponseData() {
        // Returns the first element only, cast to ObjectData on the assumption that each accepted
        // element was converted by ObjectData.parse.
        return (ObjectData) super.getResponseData(0);
    }

    @Override
    protected boolean isMalformedResponse(SerializableForm responseContentElement) {
        // Any marker other than ObjectData marks the element as malformed.
        return !responseContentElement.marker.equals(DataMarker.ObjectData);
    }

    @Override
    protected AbstractNanoData doParseResponseContentElement(SerializableForm responseContentElement) {
        ObjectData nanoObject = ObjectData.parse(responseContentElement, getRequest().getNe2DeviceExt());
        return nanoObject;
    }

    @Override
    protected boolean isParsedDataInvalid(AbstractNanoData parsedData) {
        ObjectData objectData = (ObjectData) parsedData;
        // A global index of -1 fails validation even when the base checks pass.
        return super.isParsedDataInvalid(parsedData) ||
                objectData.getGlobalIndex() == -1;
    }


    @Override
    public String getLocalizedMessage(int index) {
        // The cast requires a ReorderRequest, which is what ReorderRequest.postRequest passes to
        // make and parse.
        BNanoBaseComponent requestData = ((ReorderRequest) getRequest()).getClientRequestData();
        String extTypeName = requestData.getOriginNameFromLibrary();
        String extAssemblyName = requestData.getAssemblyInfo();
        ObjectData responseData = getResponseData();
        String message = "";
        switch (getResponseCode()) {
            case OK:
                message = LEX.getText("REORDER_OK", new Object[]{requestData.getNanoName(), extTypeName, extAssemblyName});
                break;
            case ERROR:
                // The error text carries only the error, exception and stack trace details,
                // without the component details used for the other codes.
                message = LEX.getText("REORDER_ERROR", new Object[]{getErrorMessage(), getExceptionMessage(), getStackTrace()});
                break;
            case NOT_CONNECTED:
                message = LEX.getText("REORDER_NOT_CONNECTED", new Object[]{requestData.getNanoName(), extTypeName, extAssemblyName});
                break;
            case NO_RESPONSE:
                message = LEX.getText("REORDER_NO_RESPONSE", new Object[]{requestData.getNanoName(), extTypeName, extAssemblyName});
                break;
            case INVALID_RESPONSE:
                message = LEX.getText("REORDER_INVALID_RESPONSE", new Object[]{requestData.getNanoName(), extTypeName, extAssemblyName});
                break;
            default:
                message = LEX.getText("ILLEGAL_RESPONSE_CODE");
        }
        return message;
    }
}
