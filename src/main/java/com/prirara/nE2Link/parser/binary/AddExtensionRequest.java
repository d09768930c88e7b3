/*
 * Wraps a request to attach an extension to a parent component on a remote device. make derives
 * the wire payload from the client argument through AddExtensionData.make, and the base class
 * keeps both the argument and the payload. postRequest sends the payload with the remote
 * AddExtension call and always returns an AddExtensionResponse: a status-only one when the device
 * is absent, disconnected, silent or sends a malformed reply, otherwise one parsed from the reply.
 * getLocalizedMessage builds a readable description from the client argument alone.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.ifnetclient.model.RemoteDevice;
import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNanoExtension;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.actions.BNanoAddExtensionArg;
import com.prirara.serialization.SerializableForm;

import java.util.List;

public class AddExtensionRequest extends AbstractNanoRequest
{
    /**
     * Private so that instances come only from make, which keeps the payload derived from the same
     * argument that is stored beside it.
     */
    private AddExtensionRequest(BNe2DeviceExt ne2DeviceExt, BNanoAddExtensionArg clientRequestData, AddExtensionData requestData)
    {
        super(ne2DeviceExt, clientRequestData, requestData);
    }

    public static AddExtensionRequest make(BNe2DeviceExt ne2DeviceExt, BNanoAddExtensionArg addExtensionArg)
    {
        return new AddExtensionRequest(ne2DeviceExt, addExtensionArg, AddExtensionData.make(addExtensionArg));
    }

    /* *************************************************************************************************************
        public methods
    ************************************************************************************************************* */
    @Override
    public AddExtensionData getRequestData()
    {
        // The narrowing cast holds because the constructor accepts only AddExtensionData as the
        // payload.
        return (AddExtensionData) super.getRequestData();
    }

    @Override
    public BNanoAddExtensionArg getClientRequestData()
    {
        // The cast holds because make stores a BNanoAddExtensionArg as the client data.
        return (BNanoAddExtensionArg) super.getClientRequestData();
    }

    @Override
    public AddExtensionResponse postRequest(RemoteDevice remoteDevice)
    {
        // A null device and a disconnected remote both give NOT_CONNECTED, and nothing is sent.
        if (remoteDevice != null && remoteDevice.Remote.isConnected())
        {
            List<SerializableForm> response = remoteDevice.Remote.AddExtension(getRequestData().getSerializableForm());
            // A null reply is mapped to NO_RESPONSE before the malformed check, because that check
            // receives the list itself.
            if (response == null) { return AddExtensionResponse.make(this, ResponseCode.NO_RESPONSE); }
            // Structural problems are caught here as INVALID_RESPONSE, so parse is handed only a
            // reply list that passed this check.
            if (isResponseMalformed(response)) { return AddExtensionResponse.make(this, ResponseCode.INVALID_RESPONSE); }
            return AddExtensionResponse.parse(this, response);
        }
        else { return AddExtensionResponse.make(this, ResponseCode.NOT_CONNECTED); }
    }

    @Override
    public String getLocalizedMessage()
    {
        BNanoAddExtensionArg requestData     = getClientRequestData();

        BNanoBaseComponent parentComponent   = requestData.getExtensionParent();
        BNanoExtension     extension         = requestData.getExtension();

        int parentId               = parentComponent.getGlobalIndex();
        int extensionId            = extension.getExtensionId();
        String extTypeName         = extension.getOriginNameFromLibrary();
        String extAssemblyName     = extension.getAssemblyInfo();

        // Placeholder text stands in for a nav ord when the component or extension is null.
        String parentComponentNavOrd   = parentComponent != null ? parentComponent.getNavOrd().toString() : "unresolvable component";
        String extensionNavOrd         = extension != null ? extension.getNavOrd().toString() : "unresolvable extension";

        // The six arguments keep a fixed order: parent nav ord, parent global index, extension nav
        // ord, extension id, type name, assembly info. The lexicon entry fills its placeholders by
        // this position.
        return LEX.getText
        (
           "ADD_EXTENSION_REQUEST",
           new Object[] { parentComponentNavOrd, parentId, extensionNavOrd, extensionId, extTypeName, extAssemblyName}
        );
    }
}
