/*
 * Carries the outcome of a component deletion, built from a bare response code or from reply
 * elements. Reply elements must be tagged ObjectIdsData and are parsed into ObjectIdsData.
 * getResponseData asks the base class for the parsed entry at index 0. getLocalizedMessage
 * rebuilds the component's nano name, origin library name and assembly info from the originating
 * DeleteRequest and picks the lexicon text for the response code.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;

import java.util.List;

public class DeleteResponse extends AbstractNanoResponse
{

  // #region private constructors

  private DeleteResponse(AbstractNanoRequest request, ResponseCode responseCode)
  {
    super(request, responseCode);
  }

  private DeleteResponse(AbstractNanoRequest request, List<SerializableForm> response)
  {
    super(request, response);
  }

  // #endregion

  // #region public static factory methods

  public static DeleteResponse make(AbstractNanoRequest request, ResponseCode responseCode)
  {
    return new DeleteResponse(request, responseCode);
  }

  public static DeleteResponse parse(AbstractNanoRequest request, List<SerializableForm> response)
  {
    return new DeleteResponse(request, response);
  }

  // #endregion

  // #region overriding generic getters

  @Override
  public ObjectIdsData getResponseData()
  {
    // Index 0 matches DeleteRequest.make, which always sends exactly one component.
    return (ObjectIdsData)super.getResponseData(0);
  }

  @Override
  protected boolean isMalformedResponse(SerializableForm responseContentElement)
  {
    return !responseContentElement.marker.equals(DataMarker.ObjectIdsData);
  }

  @Override
  protected AbstractNanoData doParseResponseContentElement(SerializableForm responseContentElement)
  {
    return ObjectIdsData.parse(responseContentElement);
  }

  // #endregion

  @Override
  protected boolean isParsedDataInvalid(AbstractNanoData parsedData)
  {
    ObjectIdsData objectData = (ObjectIdsData)parsedData;
    // No checks beyond the base class are made, so its verdict is returned unchanged.
    if (super.isParsedDataInvalid(parsedData))
      return true;

    return false;
  }

  @Override
  public String getLocalizedMessage(int msgLexNumber)
  {
    // The cast requires the originating request to be a DeleteRequest.
    BNanoBaseComponent requestData = ((DeleteRequest)getRequest()).getClientRequestData();
    String extTypeName = requestData.getOriginNameFromLibrary();
    String extAssemblyName = requestData.getAssemblyInfo();
    String message = "";
    switch (getResponseCode())
    {
    case OK:
      message = LEX.getText("DELETE_OK", new Object[] {requestData.getNanoName(), extTypeName, extAssemblyName});
      break;
    case ERROR:
      // ERROR passes only the assembly info. Every other handled code passes the name, type name
      // and assembly info, and an unknown code returns ILLEGAL_RESPONSE_CODE directly.
      message = LEX.getText("DELETE_ERROR", new Object[] {extAssemblyName});
      break;
    case NOT_CONNECTED:
      message = LEX.getText("DELETE_NOT_CONNECTED",
          new Object[] {requestData.getNanoName(), extTypeName, extAssemblyName});
      break;
    case NO_RESPONSE:
      message = LEX.getText("DELETE_NO_RESPONSE",
          new Object[] {requestData.getNanoName(), extTypeName, extAssemblyName});
      break;
    case INVALID_RESPONSE:
      message = LEX.getText("DELETE_INVALID_RESPONSE",
          new Object[] {requestData.getNanoName(), extTypeName, extAssemblyName});
      break;
    default:
      return LEX.getText("ILLEGAL_RESPONSE_CODE");
    }

    return message;

  }

}
