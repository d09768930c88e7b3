/*
 * Holds the result of a file-deletion request, created either from a single response code or from
 * the device's reply elements. Reply elements are accepted only when tagged FileData, and
 * FileData.parse turns them into data. Parsed data is judged by the base class rule alone.
 * getLocalizedMessage picks a lexicon text by response code and fills it with the folder and file
 * path of the originating DeleteFileRequest.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.nE2Link.utils.BFileDataArgs;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;

import java.util.List;

public class DeleteFileResponse extends AbstractNanoResponse
{

  // #region private constructors

  private DeleteFileResponse(AbstractNanoRequest request, ResponseCode responseCode)
  {
    super(request, responseCode);
  }

  private DeleteFileResponse(AbstractNanoRequest request, List<SerializableForm> response)
  {
    super(request, response);
  }

  // #endregion

  // #region public static factory methods

  public static DeleteFileResponse make(AbstractNanoRequest request, ResponseCode responseCode)
  {
    return new DeleteFileResponse(request, responseCode);
  }

  public static DeleteFileResponse parse(AbstractNanoRequest request, List<SerializableForm> response)
  {
    return new DeleteFileResponse(request, response);
  }

  // #endregion

  // #region overriding generic getters

  @Override
  public AbstractNanoData getResponseData()
  {
    // No narrowing cast is applied here, so callers receive the base AbstractNanoData type.
    return super.getResponseData();
  }

  @Override
  protected boolean isMalformedResponse(SerializableForm responseContentElement)
  {
    return !responseContentElement.marker.equals(DataMarker.FileData);
  }

  @Override
  protected AbstractNanoData doParseResponseContentElement(SerializableForm responseContentElement)
  {
    return FileData.parse(responseContentElement);
  }

  // #endregion

  @Override
  protected boolean isParsedDataInvalid(AbstractNanoData parsedData)
  {
    FileData fileData = (FileData)parsedData;
    // No file-specific checks are added, so the result is exactly the base class verdict.
    if (super.isParsedDataInvalid(parsedData))
      return true;

    return false;
  }

  @Override
  public String getLocalizedMessage(int msgLexNumber)
  {
    // The cast requires this response to belong to a DeleteFileRequest.
    BFileDataArgs requestData = ((DeleteFileRequest)getRequest()).getClientRequestData();
    String folderPath = requestData.getFolderPath();
    String filePath = requestData.getFilePath();
    String message = "";
    // ERROR receives only the two paths, with no error or exception detail. An unknown code
    // returns the ILLEGAL_RESPONSE_CODE text directly instead of breaking out to the final return.
    switch (getResponseCode())
    {
    case OK:
      message = LEX.getText("DELETE_FILE_OK", new Object[] {folderPath, filePath});
      break;
    case ERROR:
      message = LEX.getText("DELETE_FILE_ERROR", new Object[] {folderPath, filePath});
      break;
    case NOT_CONNECTED:
      message = LEX.getText("DELETE_FILE_NOT_CONNECTED", new Object[] {folderPath, filePath});
      break;
    case NO_RESPONSE:
      message = LEX.getText("DELETE_FILE_NO_RESPONSE", new Object[] {folderPath, filePath});
      break;
    case INVALID_RESPONSE:
      message = LEX.getText("DELETE_FILE_INVALID_RESPONSE", new Object[] {folderPath, filePath});
      break;
    default:
      return LEX.getText("ILLEGAL_RESPONSE_CODE");
    }

    return message;

  }

}
