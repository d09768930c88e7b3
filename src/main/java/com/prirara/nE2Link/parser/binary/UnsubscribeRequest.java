/*
 * Builds an unsubscribe request for a set of components and sends it to a remote device. make
 * converts the components into ObjectIdsData once, so the payload sent by postRequest is fixed at
 * creation, while the component array is kept for building messages. postRequest returns an
 * UnsubscribeResponse that carries either a failure code or the parsed reply.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.ifnetclient.model.RemoteDevice;
import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.serialization.SerializableForm;

import java.util.List;

public class UnsubscribeRequest extends AbstractNanoRequest
{
  private UnsubscribeRequest(BNe2DeviceExt ne2DeviceExt, BNanoBaseComponent[] clientRequestData, ObjectIdsData requestData) {
    super(ne2DeviceExt, clientRequestData, requestData);
  }

  public static UnsubscribeRequest make(BNe2DeviceExt ne2DeviceExt, BNanoBaseComponent[] toUnsubscribe)  {
    return new UnsubscribeRequest(ne2DeviceExt, toUnsubscribe, ObjectIdsData.make(toUnsubscribe));
  }

  @Override
  public ObjectIdsData getRequestData() {
    return (ObjectIdsData) super.getRequestData();
  }

  @Override
  public BNanoBaseComponent[] getClientRequestData() {
    return (BNanoBaseComponent[]) super.getClientRequestData();
  }

  @Override
  public UnsubscribeResponse postRequest(RemoteDevice remoteDevice) {
    // A missing device or a closed connection short-circuits to NOT_CONNECTED without sending
    // anything.
    if ((remoteDevice == null) || (!remoteDevice.Remote.isConnected()))
    {
      return UnsubscribeResponse.make(this, ResponseCode.NOT_CONNECTED);
    }

    List<SerializableForm> response = remoteDevice.Remote.Unsubscribe(getRequestData().getSerializableForm());

    // A null reply and a reply that fails the base class's malformation check map to separate
    // codes, tested in this order before parsing is attempted.
    if (response == null) {
      return UnsubscribeResponse.make(this, ResponseCode.NO_RESPONSE);
    }

    if (isResponseMalformed(response)) {
      return UnsubscribeResponse.make(this, ResponseCode.INVALID_RESPONSE);
    }

    return UnsubscribeResponse.parse(this, response);
  }

  @Override
  public String getLocalizedMessage() {
    StringBuilder sb = new StringBuilder();
    BNanoBaseComponent[] componentsToUnsubscribe = getClientRequestData();

    // An empty array lists NONE; components whose nav ord is null are skipped, so a non-empty
    // array can still yield an empty list.
    if (componentsToUnsubscribe.length == 0) {
      sb.append(LEX.getText("NONE"));
    } else {
      for (BNanoBaseComponent componentToUnsubscribe : componentsToUnsubscribe) {
        if (null != componentToUnsubscribe.getNavOrd()) {
          sb.append(LEX.getText("UNSUBSCRIBE_LIST_ENTRY",
            new Object[] {
                componentToUnsubscribe.getGlobalIndex(),
                componentToUnsubscribe.getNavOrd().toString()
            }
          )).append('\n');
        }
      }
    }

    return LEX.getText("UNSUBSCRIBE_REQUEST", new Object[]{sb.toString()});
  }
}
