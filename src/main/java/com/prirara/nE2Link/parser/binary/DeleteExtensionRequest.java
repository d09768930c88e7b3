/*
 * Turns a delete-extension action argument into a request that is sent to a remote device and
 * answered by a DeleteExtensionResponse. make builds the wire payload through
 * DeleteExtensionData.make and passes both the client argument and the payload to the base class.
 * The getters here narrow the base class values by casting. postRequest checks the connection,
 * sends the payload through RemoveExtension and maps each failed step to a response code before
 * parsing. getLocalizedMessage formats the request for display.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.ifnetclient.model.RemoteDevice;
import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.actions.BNanoDeleteExtensionArg;
import com.prirara.serialization.SerializableForm;

import java.util.List;

public class DeleteExtensionRequest extends AbstractNanoRequest
{

  // #region private constructors

  private DeleteExtensionRequest(BNe2DeviceExt ne2DeviceExt, BNanoDeleteExtensionArg clientRequestData,
      DeleteExtensionData requestData)
  {
    super(ne2DeviceExt, clientRequestData, requestData);
  }

  // #endregion

  // #region public static factory methods

  public static DeleteExtensionRequest make(BNe2DeviceExt ne2DeviceExt, BNanoDeleteExtensionArg deleteExtensionArg)
  {
    return new DeleteExtensionRequest(ne2DeviceExt, deleteExtensionArg,
        DeleteExtensionData.make(deleteExtensionArg));
  }

  // #endregion

  @Override
  public DeleteExtensionResponse postRequest(RemoteDevice remoteDevice)
  {
    // A null device and a disconnected one both yield NOT_CONNECTED, and nothing is sent. The ||
    // short-circuit keeps a null device from being dereferenced.
    if (remoteDevice == null || !remoteDevice.Remote.isConnected())
      return DeleteExtensionResponse.make(this, ResponseCode.NOT_CONNECTED);

    List<SerializableForm> response = remoteDevice.Remote.RemoveExtension(getRequestData().getSerializableForm());
    // A null reply becomes NO_RESPONSE and a reply rejected by isResponseMalformed becomes
    // INVALID_RESPONSE; only a reply that passes both checks is parsed.
    if (response == null)
      return DeleteExtensionResponse.make(this, ResponseCode.NO_RESPONSE);
    if (isResponseMalformed(response))
      return DeleteExtensionResponse.make(this, ResponseCode.INVALID_RESPONSE);
    return DeleteExtensionResponse.parse(this, response);
  }

  // #region overriding generic getters

  @Override
  public DeleteExtensionData getRequestData()
  {
    // The cast holds because the class's single constructor accepts only a DeleteExtensionData as
    // request data.
    return (DeleteExtensionData)super.getRequestData();
  }

  @Override
  public BNanoDeleteExtensionArg getClientRequestData()
  {
    return (BNanoDeleteExtensionArg)super.getClientRequestData();
  }

  // #endregion

  @Override
  public String getLocalizedMessage()
  {
    BNanoDeleteExtensionArg requestData = getClientRequestData();
    BNanoBaseComponent parentComponent = requestData.getExtensionParent();
    int parentId = parentComponent.getGlobalIndex();
    int extensionId = requestData.getExtensionId();
    String parentComponentNavOrd = parentComponent != null ? parentComponent.getNavOrd().toString() :
        "unresolvable component";
    // The lexicon entry receives its arguments by position: the parent's navigation path, then the
    // parent's global index, then the extension id.
    return LEX.getText("DELETE_EXTENSION_REQUEST", new Object[] {parentComponentNavOrd, parentId, extensionId});
  }

}
