/*
 * Wraps a device's reply to a GetFolderRequest. make builds coded outcomes and parse builds
 * responses from reply lists. Elements must carry DataMarker.FolderData and are decoded by
 * FolderData.parse, and getResponseData narrows the stored result back to FolderData.
 * getLocalizedMessage picks text by response code and fills in the folder path the request was
 * made with.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;

import java.util.List;

public class GetFolderResponse extends AbstractNanoResponse
{
    /**
     * The constructors are private, so only make and parse create instances.
     */
    private GetFolderResponse(final AbstractNanoRequest request, final ResponseCode responseCode)
    {
        super(request, responseCode);
    }

    private GetFolderResponse(final AbstractNanoRequest request, final List<SerializableForm> response)
    {
        super(request, response);
    }

    public static GetFolderResponse make(final AbstractNanoRequest request, final ResponseCode responseCode)
    {
        return new GetFolderResponse(request, responseCode);
    }

    public static GetFolderResponse parse(final AbstractNanoRequest request, final List<SerializableForm> response)
    {
        return new GetFolderResponse(request, response);
    }

    @Override
    protected boolean isMalformedResponse(final SerializableForm responseContentElement)
    {
        // Any element whose marker is not DataMarker.FolderData is reported as malformed.
        return  responseContentElement.marker.equals(DataMarker.FolderData) ? false : true;
    }

    @Override
    protected AbstractNanoData doParseResponseContentElement(final SerializableForm responseContentElement)
    {
        return FolderData.parse(responseContentElement);
    }

    @Override
    protected boolean isParsedDataInvalid(final AbstractNanoData parsedData)
    {
        // This cast throws ClassCastException for a non-null value of another type; the validity
        // verdict comes from the superclass.
        FolderData folderData = (FolderData)parsedData;
        return super.isParsedDataInvalid(parsedData);
    }

    @Override
    public FolderData getResponseData()
    {
        // The cast holds only while doParseResponseContentElement produces FolderData.
        return (FolderData) super.getResponseData();
    }

    @Override
    public String getLocalizedMessage(final int verbosityLevel)
    {
        // This assumes the request is a GetFolderRequest; the path is the raw string that request
        // was made from.
        String folderPath = ((GetFolderRequest)getRequest()).getClientRequestData();

        String message = "";
        // A null code throws NullPointerException. Unlisted constants return the
        // ILLEGAL_RESPONSE_CODE text without the folder path.
        switch (getResponseCode())
        {
            case OK:
                message = LEX.getText("GET_FOLDER_OK", folderPath);
                break;
            case ERROR:
                message = LEX.getText("GET_FOLDER_ERROR", folderPath);
                break;
            case NOT_CONNECTED:
                message = LEX.getText("GET_FOLDER_NOT_CONNECTED", folderPath);
                break;
            case NO_RESPONSE:
                message = LEX.getText("GET_FOLDER_NO_RESPONSE", folderPath);
                break;
            case INVALID_RESPONSE:
                message = LEX.getText("GET_FOLDER_INVALID_RESPONSE", folderPath);
                break;
            default:
                return LEX.getText("ILLEGAL_RESPONSE_CODE");
        }

        return message;
    }
}
