/*
 * Wraps a request to add a component on a remote device. make derives the AddData payload from the
 * component. postRequest sends that payload with the remote Add call and maps every outcome to an
 * AddResponse, either status-only or parsed from the reply. getLocalizedMessage describes the
 * component by its nano name, type name and assembly info.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.ifnetclient.model.RemoteDevice;
import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.serialization.SerializableForm;

import java.util.List;

public class AddRequest extends AbstractNanoRequest
{
    private AddRequest(BNe2DeviceExt ne2DeviceExt, BNanoBaseComponent clientRequestData, AddData requestData)
    {
        super(ne2DeviceExt, clientRequestData, requestData);
    }

    public static AddRequest make(BNe2DeviceExt ne2DeviceExt, BNanoBaseComponent component)
    {
        // The payload is built once here from the same component that is stored as client data.
        return new AddRequest(ne2DeviceExt, component, AddData.make(component));
    }

    /* *************************************************************************************************************
        public methods
    ************************************************************************************************************* */
    @Override
    public AddData getRequestData()
    {
        // The cast holds because only AddData reaches the constructor.
        return (AddData) super.getRequestData();
    }

    @Override
    public BNanoBaseComponent getClientRequestData()
    {
        return (BNanoBaseComponent) super.getClientRequestData();
    }

    @Override
    public AddResponse postRequest(RemoteDevice remoteDevice)
    {
        // A null device or a disconnected remote returns NOT_CONNECTED without calling Add.
        if (remoteDevice != null && remoteDevice.Remote.isConnected())
        {
            List<SerializableForm> response = remoteDevice.Remote.Add(getRequestData().getSerializableForm());
            // The null check comes first because the malformed check needs a list. After that,
            // malformed replies become INVALID_RESPONSE, and only what remains is parsed.
            if (response == null) { return AddResponse.make(this, ResponseCode.NO_RESPONSE); }
            if (isResponseMalformed(response)) { return AddResponse.make(this, ResponseCode.INVALID_RESPONSE);  }
            return AddResponse.parse(this, response);
        }
        else { return AddResponse.make(this, ResponseCode.NOT_CONNECTED); }
    }

    @Override
    public String getLocalizedMessage()
    {
        BNanoBaseComponent requestData = getClientRequestData();
        String extTypeName         = requestData.getOriginNameFromLibrary();
        String extAssemblyName     = requestData.getAssemblyInfo();

        // The arguments are ordered nano name, type name, assembly info, and the ADD_REQUEST entry
        // relies on that order.
        return LEX.getText
        (
           "ADD_REQUEST",
           new Object[] { requestData.getNanoName(), extTypeName, extAssemblyName}
        );
    }
}
