/*
 * Carries the outcome of an add-extension request. make builds a response that holds only a status
 * code, and parse builds one from the device's reply list. The three protected overrides provide
 * the element-level work for such a reply: each element must carry the ObjectData marker, each is
 * converted to ObjectData for the request's device extension, and a parsed object is invalid
 * unless it holds at least one extension. getLocalizedMessage chooses a lexicon entry from the
 * response code and fills it with details taken from the original request and, on OK, from the
 * reply.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNanoExtension;
import com.prirara.nE2Link.actions.BNanoAddExtensionArg;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;

import java.util.List;

public class AddExtensionResponse extends AbstractNanoResponse
{
    private AddExtensionResponse(AbstractNanoRequest request, ResponseCode responseCode)
    {
        super(request, responseCode);
    }

    private AddExtensionResponse(AbstractNanoRequest request, List<SerializableForm> response)
    {
        super(request, response);
    }

    public static AddExtensionResponse make(AbstractNanoRequest request, ResponseCode responseCode)
    {
        return new AddExtensionResponse(request, responseCode);
    }

    public static AddExtensionResponse parse(AbstractNanoRequest request, List<SerializableForm> response)
    {
        return new AddExtensionResponse(request, response);
    }

    /* *************************************************************************************************************
        public methods
    ************************************************************************************************************* */
    @Override
    public ObjectData getResponseData()
    {
        // Only element 0 is read. The cast to ObjectData matches what
        // doParseResponseContentElement returns.
        return (ObjectData) super.getResponseData(0);
    }

    @Override
    protected boolean isMalformedResponse(SerializableForm responseContentElement)
    {
        // Any marker other than ObjectData makes the element malformed.
        if (!responseContentElement.marker.equals(DataMarker.ObjectData)) { return true; }
        return false;
    }

    @Override
    protected AbstractNanoData doParseResponseContentElement(SerializableForm responseContentElement)
    {
        // The device extension of the request that produced this reply is passed along to the
        // parsing step.
        ObjectData nanoObject = ObjectData.parse(responseContentElement, getRequest().getNe2DeviceExt());
        return nanoObject;
    }

    @Override
    protected boolean isParsedDataInvalid(AbstractNanoData parsedData)
    {
        ObjectData objectData = (ObjectData) parsedData;
        // Both conditions must pass. An object that clears the base checks but carries an empty
        // extension list is still invalid.
        return super.isParsedDataInvalid(parsedData) || objectData.getExtensions().size() == 0;
    }

    @Override
    public String getLocalizedMessage(int index)
    {
        BNanoAddExtensionArg requestData = ((AddExtensionRequest) getRequest()).getClientRequestData();
        ObjectData responseData         = getResponseData();

        BNanoBaseComponent  parentComponent   = requestData.getExtensionParent();
        BNanoExtension      extension         = requestData.getExtension();

        int parentId               = parentComponent.getGlobalIndex();
        // Extensions are counted only when the code is OK. Every other code uses 0.
        int extensionsInResponse   = getResponseCode() == ResponseCode.OK ? responseData.getExtensions().size() : 0;

        // On OK with at least one extension, the id of the last returned extension is reported.
        // For example, with three extensions the id at index 2 is used. In all other cases the id
        // comes from the requested extension.
        int extensionId            = getResponseCode() == ResponseCode.OK  && extensionsInResponse > 0 ?
                                     responseData.getExtensions().get(extensionsInResponse - 1).getExtensionId() :
                                     extension.getExtensionId();

        String extTypeName         = extension.getOriginNameFromLibrary();
        String extAssemblyName     = extension.getAssemblyInfo();

        // When the component or extension is null, placeholder text replaces the nav ord.
        String parentComponentNavOrd   = parentComponent != null ? parentComponent.getNavOrd().toString() : "unresolvable component";
        String extensionNavOrd         = extension != null ? extension.getNavOrd().toString() : "unresolvable extension";

        // Each code has its own lexicon key, and all of them share the same six leading arguments.
        switch (getResponseCode())
        {
            case OK:
                return LEX.getText
                (
                   "ADD_EXTENSION_OK",
                   new Object[] { parentComponentNavOrd, parentId, extensionNavOrd, extensionId, extTypeName, extAssemblyName}
                );
            // Only ERROR adds three more arguments: the error message, the exception message and
            // the stack trace.
            case ERROR:
                return LEX.getText
                (
                   "ADD_EXTENSION_ERROR",
                   new Object[] { parentComponentNavOrd, parentId, extensionNavOrd, extensionId, extTypeName, extAssemblyName, getErrorMessage(), getExceptionMessage(), getStackTrace()}
                );
            case NOT_CONNECTED:
                return LEX.getText
                (
                   "ADD_EXTENSION_NOT_CONNECTED",
                   new Object[] { parentComponentNavOrd, parentId, extensionNavOrd, extensionId, extTypeName, extAssemblyName}
                );
            case NO_RESPONSE:
                return LEX.getText
                (
                   "ADD_EXTENSION_NO_RESPONSE",
                   new Object[] { parentComponentNavOrd, parentId, extensionNavOrd, extensionId, extTypeName, extAssemblyName}
                );
            case INVALID_RESPONSE:
                return LEX.getText
                (
                   "ADD_EXTENSION_INVALID_RESPONSE",
                   new Object[] { parentComponentNavOrd, parentId, extensionNavOrd, extensionId, extTypeName, extAssemblyName}
                );
            // An unrecognised code gets generic text with no request details.
            default:
                return LEX.getText("ILLEGAL_RESPONSE_CODE");
        }
    }
}
