/*
 * Sends a subscription for a set of components to a remote device and wraps the outcome in a
 * SubscribeResponse. The components are kept as client data and their object ids as the request
 * data. postRequest tries the connection, the reply and its shape in turn before it parses
 * anything. getLocalizedMessage lists the components for display.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.ifnetclient.model.RemoteDevice;
import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.serialization.SerializableForm;

import java.util.List;

public class SubscribeRequest extends AbstractNanoRequest {
  private SubscribeRequest(BNe2DeviceExt ne2DeviceExt, BNanoBaseComponent[] clientRequestData, ObjectIdsData requestData) {
    super(ne2DeviceExt, clientRequestData, requestData); 
  }
  
  public static SubscribeRequest make(BNe2DeviceExt ne2DeviceExt, BNanoBaseComponent[] components) {
    // The ObjectIdsData is derived from the same components array that is kept as client data.
    return new SubscribeRequest(ne2DeviceExt, components, ObjectIdsData.make(components));
  }
  
  @Override
  public SubscribeResponse postRequest(RemoteDevice remoteDevice) {
    // The checks run in a fixed order: no connection gives NOT_CONNECTED, a null reply gives
    // NO_RESPONSE, a malformed reply gives INVALID_RESPONSE, and only a well-formed reply is
    // parsed.
    if (remoteDevice == null || !remoteDevice.Remote.isConnected())
      return SubscribeResponse.make(this, ResponseCode.NOT_CONNECTED);
    
    List<SerializableForm> response = remoteDevice.Remote.Subscribe(getRequestData().getSerializableForm());
    if (response == null)
      return SubscribeResponse.make(this, ResponseCode.NO_RESPONSE);
    if (isResponseMalformed(response))
      return SubscribeResponse.make(this, ResponseCode.INVALID_RESPONSE);
    
    return SubscribeResponse.parse(this, response);
  }

  @Override
  public ObjectIdsData getRequestData() { return (ObjectIdsData)super.getRequestData(); }
  @Override
  public BNanoBaseComponent[] getClientRequestData() { return (BNanoBaseComponent[])super.getClientRequestData(); }
  public String getLocalizedMessage() {
    StringBuilder sb = new StringBuilder();
    BNanoBaseComponent[] componentsToSubscribe = getClientRequestData();
    // An empty array produces the NONE text instead of an empty list.
    if (componentsToSubscribe.length == 0)
      sb.append(LEX.getText("NONE"));
    else
      for (BNanoBaseComponent componentToSubscribe : componentsToSubscribe) {
        // A component without a nav ord is listed with an empty string in its place.
        String navOrd = (null != componentToSubscribe.getNavOrd() ? componentToSubscribe.getNavOrd().toString() : "");
        sb.append(LEX.getText("SUBSCRIBE_LIST_ENTRY", new Object[] { componentToSubscribe.getGlobalIndex(), navOrd })).append('\n');
      }
    return LEX.getText("SUBSCRIBE_REQUEST", new Object[] { sb.toString() });    
  }
}
