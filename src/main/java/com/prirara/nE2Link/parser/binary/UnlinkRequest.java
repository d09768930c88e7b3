/*
 * Asks a remote device to remove one link between a source slot and a target slot, and wraps the
 * outcome in an UnlinkResponse. The link arguments are kept as client data, and the
 * ExtinctLinkData built from them is sent. getLocalizedMessage resolves both ends through the
 * component cache to give readable paths, falling back to placeholder texts.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.ifnetclient.model.RemoteDevice;
import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.actions.BNanoLinkInfoArg;
import com.prirara.serialization.SerializableForm;

import java.util.List;

import javax.baja.sys.Property;

public class UnlinkRequest extends AbstractNanoRequest {
  private UnlinkRequest(BNe2DeviceExt ne2DeviceExt, BNanoLinkInfoArg clientRequestData, ExtinctLinkData requestData) {
    super(ne2DeviceExt, clientRequestData, requestData); 
  }
  
  public static UnlinkRequest make(BNe2DeviceExt ne2DeviceExt, BNanoLinkInfoArg addLinkArg) {
    // The argument named addLinkArg describes the link to remove and is kept both as-is and as the
    // derived ExtinctLinkData.
    return new UnlinkRequest(ne2DeviceExt, addLinkArg, ExtinctLinkData.make(addLinkArg));
  }
  
  @Override
  public UnlinkResponse postRequest(RemoteDevice remoteDevice) {
    // The checks run in a fixed order: connection, null reply, malformed reply, and only then
    // parsing.
    if (remoteDevice == null || !remoteDevice.Remote.isConnected())
      return UnlinkResponse.make(this, ResponseCode.NOT_CONNECTED);
    
    List<SerializableForm> response = remoteDevice.Remote.Unlink(getRequestData().getSerializableForm());
    if (response == null)
      return UnlinkResponse.make(this, ResponseCode.NO_RESPONSE);
    if (isResponseMalformed(response))
      return UnlinkResponse.make(this, ResponseCode.INVALID_RESPONSE);
    
    return UnlinkResponse.parse(this, response);
  }

  @Override
  public ExtinctLinkData getRequestData() { return (ExtinctLinkData)super.getRequestData(); }
  @Override
  public BNanoLinkInfoArg getClientRequestData() { return (BNanoLinkInfoArg)super.getClientRequestData(); }
  
  public String getLocalizedMessage() {
    BNanoLinkInfoArg requestData = getClientRequestData();
    int sourceComponentId = requestData.getSourceComponentGlobalIndex();
    int sourceSlotId = requestData.getSourceSlotId();
    int targetComponentId = requestData.getTargetComponentGlobalIndex();
    int targetSlotId = requestData.getTargetSlotId();
    
    // Either end may be missing from the cache, and the fallback text is used in its place.
    BNanoBaseComponent sourceComponent = getNe2DeviceExt().getComponentCache().get(sourceComponentId);
    BNanoBaseComponent targetComponent = getNe2DeviceExt().getComponentCache().get(targetComponentId);
    String sourceComponentNavOrd = (sourceComponent != null ? sourceComponent.getNavOrd().toString() : "unresolvable component");
    String targetComponentNavOrd = (targetComponent != null ? targetComponent.getNavOrd().toString() : "unresolvable component");
    
    // A slot is looked up only when its component resolved; otherwise the unknown-slot text is
    // used.
    Property sourceSlot = (sourceComponent != null ? sourceComponent.getNanoSlot(Integer.valueOf(sourceSlotId)) : null);
    Property targetSlot = (targetComponent != null ? targetComponent.getNanoSlot(Integer.valueOf(targetSlotId)) : null);
    String sourceSlotName = (sourceSlot != null ? sourceSlot.getName() : "unknown source slot");
    String targetSlotName = (targetSlot != null ? targetSlot.getName() : "unknown target slot");
    
    // The arguments are ordered as source id, source slot id and source path, then target id,
    // target slot id and target path, where each path is navOrd/slotName.
    return LEX.getText("UNLINK_REQUEST", new Object[] { Integer.valueOf(sourceComponentId), Integer.valueOf(sourceSlotId), sourceComponentNavOrd + "/" + sourceSlotName, Integer.valueOf(targetComponentId), Integer.valueOf(targetSlotId), targetComponentNavOrd + "/" + targetSlotName });    
  }
}
