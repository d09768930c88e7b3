/*
 * Wraps a device's reply to a get-file request. Coded outcomes come from make and replies to
 * decode come from parse, and both go to AbstractNanoResponse. The overrides plug FileData rules
 * into the base class: an element counts as malformed unless its marker is DataMarker.FileData,
 * accepted elements are decoded by FileData.parse, and getResponseData casts the stored result
 * back to FileData. getLocalizedMessage turns the response code into text naming the requested
 * folder and file.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.nE2Link.utils.BFileDataArgs;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;

import java.util.List;

public class GetFileResponse extends AbstractNanoResponse
{
    /**
     * Both constructors are private, so instances come only from make or parse.
     */
    private GetFileResponse(final AbstractNanoRequest request, final ResponseCode responseCode)
    {
        super(request, responseCode);
    }

    private GetFileResponse(final AbstractNanoRequest request, final List<SerializableForm> response)
    {
        super(request, response);
    }

    public static GetFileResponse make(final AbstractNanoRequest request, final ResponseCode responseCode)
    {
        return new GetFileResponse(request, responseCode);
    }

    public static GetFileResponse parse(final AbstractNanoRequest request, final List<SerializableForm> response)
    {
        return new GetFileResponse(request, response);
    }

    @Override
    public FileData getResponseData()
    {
        // The cast holds while doParseResponseContentElement yields FileData; any other stored
        // type raises ClassCastException here.
        return (FileData) super.getResponseData();
    }

    @Override
    protected boolean isMalformedResponse(final SerializableForm responseContentElement)
    {
        // Returns true for every marker except DataMarker.FileData. The base class decides when
        // this check runs.
        return responseContentElement.marker.equals(DataMarker.FileData) ? false : true;
    }

    @Override
    protected AbstractNanoData doParseResponseContentElement(SerializableForm responseContentElement)
    {
        return FileData.parse(responseContentElement);
    }

    @Override
    protected boolean isParsedDataInvalid(final AbstractNanoData parsedData)
    {
        // The cast throws ClassCastException for any non-null value that is not FileData, and the
        // verdict itself comes from the superclass.
        FileData fileData = (FileData)parsedData;
        return super.isParsedDataInvalid(parsedData);
    }

    @Override
    public String getLocalizedMessage(final int verbosityLevel)
    {
        // Casting getRequest() assumes the response was built for a GetFileRequest; the folder and
        // file paths come from its BFileDataArgs.
        BFileDataArgs requestData = ((GetFileRequest)getRequest()).getClientRequestData();

        String folderPath = requestData.getFolderPath();
        String filePath = requestData.getFilePath();

        String message = "";
        // A null code makes the switch throw NullPointerException. Any constant not listed here
        // skips the file message and returns the ILLEGAL_RESPONSE_CODE text instead.
        switch (getResponseCode())
        {
            case OK:
                message = LEX.getText("GET_FILE_OK", folderPath, filePath);
                break;
            case ERROR:
                message = LEX.getText("GET_FILE_ERROR", folderPath, filePath);
                break;
            case NOT_CONNECTED:
                message = LEX.getText("GET_FILE_NOT_CONNECTED", folderPath, filePath);
                break;
            case NO_RESPONSE:
                message = LEX.getText("GET_FILE_NO_RESPONSE", folderPath, filePath);
                break;
            case INVALID_RESPONSE:
                message = LEX.getText("GET_FILE_INVALID_RESPONSE", folderPath, filePath);
                break;
            default:
                return LEX.getText("ILLEGAL_RESPONSE_CODE");
        }

        return message;
    }
}
