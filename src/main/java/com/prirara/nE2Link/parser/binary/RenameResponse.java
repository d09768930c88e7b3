/*
 * Wraps the device's answer to a rename, where each reply element must be object data, converted
 * with ObjectData.parse using the request's device extension. Its messages combine the component's
 * cached nav ord and global index, the old name from the request arguments, and either the
 * requested name or, on success, the name carried in the returned object.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.actions.BNanoComponentRenameArg;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;

import java.util.List;

public class RenameResponse extends AbstractNanoResponse {

    protected RenameResponse(AbstractNanoRequest request, ResponseCode responseCode) {
        super(request, responseCode);
    }

    private RenameResponse(AbstractNanoRequest request, List<SerializableForm> response) {
        super(request, response);
    }

    public static RenameResponse make(AbstractNanoRequest request, ResponseCode responseCode) {
        return new RenameResponse(request, responseCode);
    }

    public static RenameResponse parse(AbstractNanoRequest request, List<SerializableForm> response) {
        return new RenameResponse(request, response);
    }

    @Override
    protected boolean isMalformedResponse(SerializableForm responseContentElement) {
        // Only ObjectData elements are accepted, matching the one conversion below.
        return !responseContentElement.marker.equals(DataMarker.ObjectData);
    }

    @Override
    protected AbstractNanoData doParseResponseContentElement(SerializableForm responseContentElement) {
        return ObjectData.parse(responseContentElement, getRequest().getNe2DeviceExt());
    }

    @Override
    public RenameRequest getRequest() {
        // Narrows the base request so the message code can reach the rename arguments without
        // casting; it assumes the response was built for a RenameRequest.
        return (RenameRequest) super.getRequest();
        //ensures the return type as RenameRequest instead of abstract
    }

    @Override
    public ObjectData getResponseData() {
        // The cast relies on doParseResponseContentElement producing ObjectData for each accepted
        // element.
        return (ObjectData) super.getResponseData();
    }

    @Override
    public String getLocalizedMessage(int index) {
        BNanoComponentRenameArg requestData = getRequest().getClientRequestData();
        int renamedComponentId = requestData.getRenamedComponentGlobalIndex();
        String oldName = requestData.getOldName();
        String newName = requestData.getNewName();
        BNanoBaseComponent renamedComponent = getRequest().getNe2DeviceExt().getComponentCache().get(renamedComponentId);
        // A failed lookup yields placeholder text rather than an exception, so messages are built
        // even for components the cache does not hold.
        String renamedComponentNavOrd = renamedComponent != null ? renamedComponent.getNavOrd().toString() : "unresolvable component";
        switch (getResponseCode()) {
            case OK:
                // On success the name shown comes from the parsed object data rather than from the
                // requested new name.
                return LEX.getText("RENAME_OK", new Object[]{renamedComponentNavOrd, renamedComponentId, oldName, getResponseData().getNanoName()});
            case ERROR:
                // The error text adds the error message, exception message and stack trace kept by
                // the response.
                return LEX.getText("RENAME_ERROR", new Object[]{renamedComponentNavOrd, renamedComponentId, oldName, newName, getErrorMessage(), getExceptionMessage(), getStackTrace()});
            case NOT_CONNECTED:
                return LEX.getText("RENAME_NOT_CONNECTED", new Object[]{renamedComponentNavOrd, renamedComponentId, oldName, newName});
            case NO_RESPONSE:
                return LEX.getText("RENAME_NO_RESPONSE", new Object[]{renamedComponentNavOrd, renamedComponentId, oldName, newName});
            case INVALID_RESPONSE:
                return LEX.getText("RENAME_INVALID_RESPONSE", new Object[]{renamedComponentNavOrd, renamedComponentId, oldName, newName});
            default:
                return LEX.getText("ILLEGAL_RESPONSE_CODE");
        }
    }
}
