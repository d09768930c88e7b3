/*
 * Builds a request to reorder a component's children and posts it to a remote device. The
 * component itself is kept as client data, while ReorderData holds the index sequence that is
 * sent. postRequest returns a ReorderResponse with a transport code on failure, or parses the
 * reply with this request attached.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.ifnetclient.model.RemoteDevice;
import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.serialization.SerializableForm;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.Property;

public class ReorderRequest extends AbstractNanoRequest {

    private ReorderRequest(BNe2DeviceExt ne2DeviceExt, BNanoBaseComponent clientRequestData, ReorderData requestData) {
        super(ne2DeviceExt, clientRequestData, requestData);
    }

    public static ReorderRequest make(BNe2DeviceExt ne2DeviceExt, BNanoBaseComponent component, ArrayList<Property> reorderedProperties) {
        // The property list is used here only to build the serialized form and is not kept, so
        // later messages can refer to the component but not to the order requested.
        return new ReorderRequest(ne2DeviceExt, component, ReorderData.make(component, reorderedProperties));
    }

    @Override
    public ReorderData getRequestData() {
        return (ReorderData) super.getRequestData();
    }

    @Override
    public BNanoBaseComponent getClientRequestData() {
        return (BNanoBaseComponent) super.getClientRequestData();
    }

    @Override
    public ReorderResponse postRequest(RemoteDevice remoteDevice) {
        //Send request to Remote client and get response as serializedForm and parse it into a ReorderResponse
        if (remoteDevice == null || !remoteDevice.Remote.isConnected()) {
            return ReorderResponse.make(this, ResponseCode.NOT_CONNECTED);
        }
        // Connection is checked before the Reorder call, and a null reply is classified before the
        // malformation check, so each failure gets its own code.
        List<SerializableForm> response = remoteDevice.Remote.Reorder(getRequestData().getSerializableForm());
        if (response == null) {
            return ReorderResponse.make(this, ResponseCode.NO_RESPONSE);
        } else if (isResponseMalformed(response)) {
            return ReorderResponse.make(this, ResponseCode.INVALID_RESPONSE);
        }
        return ReorderResponse.parse(this, response);
    }

    @Override
    public String getLocalizedMessage() {
        BNanoBaseComponent requestData = getClientRequestData();
        // Only the component's nano name goes into the request message.
        return LEX.getText("REORDER_REQUEST", new Object[]{requestData.getNanoName()});
    }
}
