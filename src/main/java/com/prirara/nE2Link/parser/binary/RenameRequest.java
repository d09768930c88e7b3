/*
 * Builds a rename request from a rename action argument, serializing it into RenameData, and posts
 * it to a remote device. postRequest returns a RenameResponse carrying a transport code when the
 * device is absent, disconnected or silent, or replies with malformed data. Otherwise it parses
 * the reply with this request attached. The request message resolves the component through the
 * device extension's component cache for display.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.ifnetclient.model.RemoteDevice;
import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.actions.BNanoComponentRenameArg;
import com.prirara.serialization.SerializableForm;

import java.util.List;

public class RenameRequest extends AbstractNanoRequest {

    private RenameRequest(BNe2DeviceExt ne2DeviceExt, BNanoComponentRenameArg clientRequestData, RenameData requestData) {
        super(ne2DeviceExt, clientRequestData, requestData);
    }

    public static RenameRequest make(BNe2DeviceExt ne2DeviceExt, BNanoComponentRenameArg renameArg) {
        // The argument is kept as client data alongside the serialized RenameData so that messages
        // can still show the old name, which the serialized form does not carry.
        return new RenameRequest(
                ne2DeviceExt,
                renameArg,
                RenameData.make(renameArg));
    }

    @Override
    public BNanoComponentRenameArg getClientRequestData() {
        return (BNanoComponentRenameArg) super.getClientRequestData();
    }

    @Override
    public RenameData getRequestData() {
        return (RenameData) super.getRequestData();
    }

    @Override
    public RenameResponse postRequest(RemoteDevice remoteDevice) {
        //Send request to Remote client and get response as serializedForm and parse it into a RenameResponse
        if (remoteDevice == null || !remoteDevice.Remote.isConnected()) {
            return RenameResponse.make(this, ResponseCode.NOT_CONNECTED);
        }
        // Only a connected device reaches the Rename call; a null reply and a malformed reply are
        // then reported under separate codes before any parsing.
        List<SerializableForm> response = remoteDevice.Remote.Rename(getRequestData().getSerializableForm());
        if (response == null) {
            return RenameResponse.make(this, ResponseCode.NO_RESPONSE);
        } else if (isResponseMalformed(response)) {
            return RenameResponse.make(this, ResponseCode.INVALID_RESPONSE);
        }
        return RenameResponse.parse(this, response);
    }

    @Override
    public String getLocalizedMessage() {
        BNanoComponentRenameArg requestData = getClientRequestData();
        int renamedComponentId = requestData.getRenamedComponentGlobalIndex();
        String oldName = requestData.getOldName();
        String newName = requestData.getNewName();
        // The cache is looked up with the same global index sent in RenameData; a component
        // missing from it is shown with placeholder text instead of its nav ord, so the message is
        // still built.
        BNanoBaseComponent renamedComponent = getNe2DeviceExt().getComponentCache().get(renamedComponentId);
        String renamedComponentNavOrd = renamedComponent != null ? renamedComponent.getNavOrd().toString() : "unresolvable component";
        return LEX.getText("RENAME_REQUEST", new Object[]{renamedComponentNavOrd, renamedComponentId, oldName, newName});
    }
}
