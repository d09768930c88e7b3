/*
 * Requests removal of one component from a remote device. make wraps the component in a
 * one-element array and encodes it as ObjectIdsData, keeping the component itself as the client
 * data used for messages. postRequest sends the payload with Remove after a connection check. It
 * maps a missing reply to NO_RESPONSE and a malformed reply to INVALID_RESPONSE before parsing
 * into a DeleteResponse.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.ifnetclient.model.RemoteDevice;
import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.serialization.SerializableForm;

import java.util.List;

public class DeleteRequest extends AbstractNanoRequest
{

  // #region private constructors

  private DeleteRequest(BNe2DeviceExt ne2DeviceExt, BNanoBaseComponent clientRequestData, ObjectIdsData requestData)
  {
    super(ne2DeviceExt, clientRequestData, requestData);
  }

  // #endregion

  // #region public static factory methods

  public static DeleteRequest make(BNe2DeviceExt ne2DeviceExt, BNanoBaseComponent component)
  {
    // The single-element array lets a one-component delete reuse ObjectIdsData.make, which accepts
    // an array of components.
    return new DeleteRequest(ne2DeviceExt, component, ObjectIdsData.make(new BNanoBaseComponent[] {component}));
  }

  // #endregion

  // #region overriding generic getters

  @Override
  public ObjectIdsData getRequestData()
  {
    return (ObjectIdsData)super.getRequestData();
  }

  @Override
  public com.prirara.nE2Link.BNanoBaseComponent getClientRequestData()
  {
    return (com.prirara.nE2Link.BNanoBaseComponent)super.getClientRequestData();
  }

  // #endregion

  @Override
  public DeleteResponse postRequest(RemoteDevice remoteDevice)
  {
    if (remoteDevice == null || !remoteDevice.Remote.isConnected())
      return DeleteResponse.make(this, ResponseCode.NOT_CONNECTED);

    List<SerializableForm> response = remoteDevice.Remote.Remove(getRequestData().getSerializableForm());

    if (response == null)
      return DeleteResponse.make(this, ResponseCode.NO_RESPONSE);
    if (isResponseMalformed(response))
      return DeleteResponse.make(this, ResponseCode.INVALID_RESPONSE);
    return DeleteResponse.parse(this, response);
  }

  @Override
  public String getLocalizedMessage()
  {
    BNanoBaseComponent requestData = getClientRequestData();
    String extTypeName = requestData.getOriginNameFromLibrary();
    String extAssemblyName = requestData.getAssemblyInfo();
    // The message names the component by its nano name, origin library name and assembly info,
    // passed in that order.
    return LEX.getText("DELETE_REQUEST", new Object[] {requestData.getNanoName(), extTypeName, extAssemblyName});
  }

}
