/*
 * Represents the device's answer to a delete-extension request. It is built in one of two ways:
 * with a fixed response code when no usable reply arrived, or from the reply's element list. For
 * each reply element, isMalformedResponse rejects any element not tagged ObjectData.
 * doParseResponseContentElement turns the accepted elements into ObjectData bound to the request's
 * device extension. getLocalizedMessage combines the response code with the originating request's
 * parent and extension id into a lexicon message.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.actions.BNanoDeleteExtensionArg;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;

import java.util.List;

public class DeleteExtensionResponse extends AbstractNanoResponse
{

  // private constructors

  private DeleteExtensionResponse(AbstractNanoRequest request, ResponseCode responseCode)
  {
    super(request, responseCode);
  }

  private DeleteExtensionResponse(AbstractNanoRequest request, List<SerializableForm> response)
  {
    super(request, response);
  }

  // public static factory methods

  public static DeleteExtensionResponse make(AbstractNanoRequest request, ResponseCode responseCode)
  {
    return new DeleteExtensionResponse(request, responseCode);
  }

  public static DeleteExtensionResponse parse(AbstractNanoRequest request, List<SerializableForm> response)
  {
    return new DeleteExtensionResponse(request, response);
  }

  // #region overriding generic getters

  @Override
  public ObjectData getResponseData()
  {
    // The cast relies on the parsed content being ObjectData, which is what
    // doParseResponseContentElement produces.
    return (ObjectData)super.getResponseData();
  }

  @Override
  protected boolean isMalformedResponse(SerializableForm responseContentElement)
  {
    return !responseContentElement.marker.equals(DataMarker.ObjectData);
  }

  @Override
  protected AbstractNanoData doParseResponseContentElement(SerializableForm responseContentElement)
  {
    return ObjectData.parse(responseContentElement,getRequest().getNe2DeviceExt());
  }

  // #endregion

  @Override
  public String getLocalizedMessage(int msgLexNumber)
  {
    // The cast holds only when this response was created for a DeleteExtensionRequest; any other
    // request type throws ClassCastException here.
    BNanoDeleteExtensionArg requestData = ((DeleteExtensionRequest)getRequest()).getClientRequestData();
    BNanoBaseComponent parentComponent = requestData.getExtensionParent();
    int parentId = parentComponent.getGlobalIndex();
    int extensionId = requestData.getExtensionId();
    String parentComponentNavOrd = parentComponent != null ? parentComponent.getNavOrd().toString() :
        "unresolvable component";

    // Each handled code passes the same three leading arguments. ERROR also appends the error
    // message, the exception message and the stack trace. Any other code falls back to the
    // ILLEGAL_RESPONSE_CODE text.
    switch (getResponseCode())
    {
    case OK:
      return LEX.getText("DELETE_EXTENSION_OK", new Object[]{parentComponentNavOrd, parentId, extensionId});
    case ERROR:
      return LEX.getText("DELETE_EXTENSION_ERROR", new Object[]{parentComponentNavOrd, parentId, extensionId, getErrorMessage(),
          getExceptionMessage(), getStackTrace()});
    case NOT_CONNECTED:
      return LEX.getText("DELETE_EXTENSION_NOT_CONNECTED", new Object[]{parentComponentNavOrd, parentId, extensionId});
    case NO_RESPONSE:
      return LEX.getText("DELETE_EXTENSION_NO_RESPONSE", new Object[]{parentComponentNavOrd, parentId, extensionId});
    case INVALID_RESPONSE:
      return LEX.getText("DELETE_EXTENSION_INVALID_RESPONSE", new Object[]{parentComponentNavOrd, parentId, extensionId});
    default:
      return LEX.getText("ILLEGAL_RESPONSE_CODE");
    }

  }

}
