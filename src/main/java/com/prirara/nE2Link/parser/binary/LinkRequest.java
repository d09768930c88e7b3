/*
 * Asks a remote device to link a source slot to a target slot. make wraps the BNanoLinkInfoArg in
 * ExistingLinkData for sending and keeps the argument for messages. postRequest checks the
 * connection, calls Remote.Link with the serialized payload, and maps the result to a LinkResponse
 * with a code or parsed content. getLocalizedMessage resolves both ends through the device
 * extension's component cache into readable nav ORDs and slot names, and uses placeholder text
 * when either cannot be resolved.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.ifnetclient.model.RemoteDevice;
import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.actions.BNanoLinkInfoArg;
import com.prirara.serialization.SerializableForm;

import java.util.List;

import javax.baja.sys.Property;

public class LinkRequest extends AbstractNanoRequest
{
    private LinkRequest(final BNe2DeviceExt ne2DeviceExt, final BNanoLinkInfoArg clientRequestData, ExistingLinkData requestData)
    {
        super(ne2DeviceExt, clientRequestData, requestData);
    }

    public static LinkRequest make(final BNe2DeviceExt ne2DeviceExt, final BNanoLinkInfoArg addLinkArg)
    {
        return new LinkRequest(ne2DeviceExt, addLinkArg, ExistingLinkData.make(addLinkArg));
    }

    @Override
    public LinkResponse postRequest(final RemoteDevice remoteDevice)
    {
        // Short-circuit evaluation keeps a null device from being dereferenced; null and
        // disconnected devices both yield NOT_CONNECTED.
        if (remoteDevice != null && remoteDevice.Remote.isConnected()) {
            List<SerializableForm> response = remoteDevice.Remote.Link(getRequestData().getSerializableForm());
            // A null reply gives NO_RESPONSE, a malformed reply gives INVALID_RESPONSE, and only
            // the rest is parsed.
            if (response != null) {
                if (isResponseMalformed(response)) {
                    return LinkResponse.make(this, ResponseCode.INVALID_RESPONSE);
                } else {
                    return LinkResponse.parse(this, response);
                }
            } else {
                return LinkResponse.make(this, ResponseCode.NO_RESPONSE);
            }
        } else {
            return LinkResponse.make(this, ResponseCode.NOT_CONNECTED);
        }
    }

    @Override
    public BNanoLinkInfoArg getClientRequestData()
    {
        return (BNanoLinkInfoArg) super.getClientRequestData();
    }

    @Override
    public String getLocalizedMessage()
    {
        final BNanoLinkInfoArg requestData = getClientRequestData();

        // These are raw global indices and slot ids from the argument; they appear in the message
        // even when nothing resolves.
        final int sourceComponentId = requestData.getSourceComponentGlobalIndex();
        final int sourceSlotId = requestData.getSourceSlotId();
        final int targetComponentId = requestData.getTargetComponentGlobalIndex();
        final int targetSlotId = requestData.getTargetSlotId();

        // A null result from the cache lookup is handled below with placeholder text, so an
        // unknown index does not stop the message from being built.
        final BNanoBaseComponent sourceComponent = getNe2DeviceExt().getComponentCache().get(sourceComponentId);
        final BNanoBaseComponent targetComponent = getNe2DeviceExt().getComponentCache().get(targetComponentId);

        // An unresolved component shows as "unresolvable component" in place of its nav ORD.
        final String sourceComponentNavOrd = sourceComponent!=null?sourceComponent.getNavOrd().toString():"unresolvable component";
        final String targetComponentNavOrd = targetComponent!=null?targetComponent.getNavOrd().toString():"unresolvable component";

        // Slots are looked up only on a resolved component. For example, if source index 12 is not
        // in the cache, the source end reads "unresolvable component/unknown source slot".
        final Property sourceSlot = sourceComponent!=null?sourceComponent.getNanoSlot(sourceSlotId):null;
        final Property targetSlot = targetComponent!=null?targetComponent.getNanoSlot(targetSlotId):null;

        final String sourceSlotName = sourceSlot!=null?sourceSlot.getName():"unknown source slot";
        final String targetSlotName = targetSlot!=null?targetSlot.getName():"unknown target slot";

        // Each end is given as its component index, slot id and a "navOrd/slotName" path.
        return LEX.getText("LINK_REQUEST",
                sourceComponentId,
                sourceSlotId,
                sourceComponentNavOrd + "/" + sourceSlotName,
                targetComponentId,
                targetSlotId,
                targetComponentNavOrd + "/" + targetSlotName);
    }
}
