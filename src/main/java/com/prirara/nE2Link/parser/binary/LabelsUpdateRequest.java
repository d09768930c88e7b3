/*
 * Sends the pending value from a BDynamicChoiceRangeChangedArg to a remote device through
 * Remote.Labels. No payload is passed to the base constructor. postRequest serializes the pending
 * value against the source component's persistent id at send time. getLocalizedMessage names the
 * component and the pending value.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.ifnetclient.model.RemoteDevice;
import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.actions.BDynamicChoiceRangeChangedArg;
import com.prirara.nE2Link.datatypes.BUInt64;
import com.prirara.serialization.SerializableForm;

import java.util.List;

public class LabelsUpdateRequest extends AbstractNanoRequest
{
    private LabelsUpdateRequest(final BNe2DeviceExt ne2DeviceExt, final BDynamicChoiceRangeChangedArg clientRequestData)
    {
        // The base class gets null as request data; the payload is built in postRequest instead.
        super(ne2DeviceExt, clientRequestData, null);
    }

    public static LabelsUpdateRequest make(final BNe2DeviceExt ne2DeviceExt, final BDynamicChoiceRangeChangedArg rangeChangedArg)
    {
        return new LabelsUpdateRequest(ne2DeviceExt, rangeChangedArg);
    }

    @Override
    public BDynamicChoiceRangeChangedArg getClientRequestData()
    {
        return (BDynamicChoiceRangeChangedArg) super.getClientRequestData();
    }

    @Override
    public String getLocalizedMessage()
    {
        final BDynamicChoiceRangeChangedArg requestData = getClientRequestData();

        final BNanoBaseComponent component = requestData.getSourceComponent();

        // The pending value is rendered as text plus "@" plus its genuine id; for example,
        // toString "A" and genuine id 3 give "A@3".
        return LEX.getText("LABELS_UPDATE_REQUEST",
                component.getNanoName(),
                component.getOriginNameFromLibrary(),
                component.getPersistentId(),
                requestData.getPendingValue().toString() + "@" + requestData.getPendingValue().getGenuineId());
    }

    @Override
    public LabelsUpdateResponse postRequest(final RemoteDevice remoteDevice)
    {
        if (remoteDevice != null && remoteDevice.Remote.isConnected()) {
            // The persistent id is read first because getSerializableForm takes it as an argument,
            // which ties the payload to that component.
            final BUInt64 persistentId = getClientRequestData().getSourceComponent().getPersistentId();
            final SerializableForm requestData = getClientRequestData().getPendingValue().getSerializableForm(persistentId);
            final List<SerializableForm> response = remoteDevice.Remote.Labels(requestData);
            // Every non-null reply goes straight to parse with no isResponseMalformed branch;
            // LabelsUpdateResponse accepts every element.
            if (response != null) {
                return LabelsUpdateResponse.parse(this, response);
            } else {
                return LabelsUpdateResponse.make(this, ResponseCode.NO_RESPONSE);
            }
        } else {
            return LabelsUpdateResponse.make(this, ResponseCode.NOT_CONNECTED);
        }
    }
}
