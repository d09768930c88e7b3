/*
 * Wraps the device's reply to a file upload. Each reply element must carry the FileData marker and
 * is converted with FileData.parse; transport failures arrive instead through make with a ready
 * code. Messages for each listed code name the folder and file from the originating
 * PutFileRequest, so getRequest must return that request type.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.nE2Link.utils.BFileDataArgs;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;

import java.util.List;

public class PutFileResponse extends AbstractNanoResponse {
    private PutFileResponse(AbstractNanoRequest request, ResponseCode responseCode) {
        super(request, responseCode);
    }

    private PutFileResponse(AbstractNanoRequest request, List<SerializableForm> response) {
        super(request, response);
    }

    public static PutFileResponse make(AbstractNanoRequest request, ResponseCode responseCode) {
        return new PutFileResponse(request, responseCode);
    }

    public static PutFileResponse parse(AbstractNanoRequest request, List<SerializableForm> response) {
        return new PutFileResponse(request, response);
    }

    @Override
    public AbstractNanoData getResponseData() {
        // Unlike the poll and reorder responses, this uses the base accessor without an index.
        return super.getResponseData();
    }

    @Override
    protected boolean isMalformedResponse(SerializableForm responseContentElement) {
        // Any element without the FileData marker makes the reply malformed, matching the single
        // conversion in doParseResponseContentElement.
        return !responseContentElement.marker.equals(DataMarker.FileData);
    }

    @Override
    protected AbstractNanoData doParseResponseContentElement(SerializableForm responseContentElement) {
        return FileData.parse(responseContentElement);
    }

    @Override
    protected boolean isParsedDataInvalid(AbstractNanoData parsedData) {
        // The cast ties this check to FileData elements; the verdict itself comes from the base
        // class.
        FileData fileData = (FileData) parsedData;
        return super.isParsedDataInvalid(parsedData);
    }

    @Override
    public String getLocalizedMessage(int index) {
        // The cast assumes the response was created for a PutFileRequest, as
        // PutFileRequest.postRequest does; any other request type here throws ClassCastException.
        BFileDataArgs requestData = ((PutFileRequest) getRequest()).getClientRequestData();
        String folderPath = requestData.getFolderPath();
        String filePath = requestData.getFilePath();
        String message = "";
        switch (getResponseCode()) {
            case OK:
                message = LEX.getText("PUT_FILE_OK", new Object[]{folderPath, filePath});
                break;
            case ERROR:
                message = LEX.getText("PUT_FILE_ERROR", new Object[]{folderPath, filePath});
                break;
            case NOT_CONNECTED:
                message = LEX.getText("PUT_FILE_NOT_CONNECTED", new Object[]{folderPath, filePath});
                break;
            case NO_RESPONSE:
                message = LEX.getText("PUT_FILE_NO_RESPONSE", new Object[]{folderPath, filePath});
                break;
            case INVALID_RESPONSE:
                message = LEX.getText("PUT_FILE_INVALID_RESPONSE", new Object[]{folderPath, filePath});
                break;
            default:
                // This branch returns directly, without the folder and file paths.
                return LEX.getText("ILLEGAL_RESPONSE_CODE");
        }
        return message;
    }
}
