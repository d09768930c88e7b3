/*
 * Wraps one property change as a write request and sends it to a remote device. make encodes the
 * change into WriteData immediately and keeps the original change argument for building messages.
 * postRequest returns a WriteResponse that holds either a failure code or the parsed reply.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.ifnetclient.model.RemoteDevice;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.actions.BNanoPropertyChangedArg;
import com.prirara.serialization.SerializableForm;

import java.util.List;

public class WriteRequest extends AbstractNanoRequest
{
  private WriteRequest(BNe2DeviceExt ne2DeviceExt, BNanoPropertyChangedArg clientRequestData, WriteData requestData) {
    super(ne2DeviceExt, clientRequestData, requestData);
  }

  public static WriteRequest make(BNe2DeviceExt ne2DeviceExt, BNanoPropertyChangedArg changedArg)  {
    return new WriteRequest(ne2DeviceExt, changedArg, WriteData.make(changedArg));
  }

  @Override
  public WriteData getRequestData() {
    return (WriteData) super.getRequestData();
  }

  @Override
  public BNanoPropertyChangedArg getClientRequestData() {
    return (BNanoPropertyChangedArg) super.getClientRequestData();
  }

  @Override
  public WriteResponse postRequest(RemoteDevice remoteDevice) {
    // Without a device or a live connection nothing is sent and NOT_CONNECTED is returned.
    if ((remoteDevice == null) || (!remoteDevice.Remote.isConnected()))
    {
      return WriteResponse.make(this, ResponseCode.NOT_CONNECTED);
    }

    List<SerializableForm> response = remoteDevice.Remote.Write(getRequestData().getSerializableForm());

    // A null reply and a malformed reply map to distinct codes, tested in this order before the
    // reply is parsed.
    if (response == null) {
      return WriteResponse.make(this, ResponseCode.NO_RESPONSE);
    }

    if (isResponseMalformed(response)) {
      return WriteResponse.make(this, ResponseCode.INVALID_RESPONSE);
    }

    return WriteResponse.parse(this, response);
  }

  @Override
  public String getLocalizedMessage() {
    // The message describes the change from the client side: the component's nav ord, the changed
    // property, and the old and pending values.
    BNanoPropertyChangedArg requestData = getClientRequestData();
    String sourceComponent = requestData.getSourceComponent().getNavOrd().toString();
    String changedProperty = requestData.getChangedProperty().toString();
    String oldValue = requestData.getOldValue().toString();
    String pendingValue = requestData.getPendingValue().toString();

    return LEX.getText("WRITE_REQUEST",
      new Object[] { sourceComponent, changedProperty, oldValue, pendingValue }
    );
  }
}
