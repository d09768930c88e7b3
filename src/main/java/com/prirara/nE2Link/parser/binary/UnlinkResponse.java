/*
 * Wraps the device's answer to an unlink request and turns it into a localized status message.
 * There are two ways to build a response. make builds one from a bare ResponseCode, for when no
 * usable reply arrived. parse builds one from the reply's serialized elements, which the base
 * class checks with isMalformedResponse and decodes with doParseResponseContentElement. Only
 * elements marked as ExtinctLinkData are accepted, and getLocalizedMessage reads back the
 * originating UnlinkRequest to describe the link involved.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.actions.BNanoLinkInfoArg;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;

import java.util.List;

public class UnlinkResponse extends AbstractNanoResponse
{
  protected UnlinkResponse(AbstractNanoRequest request, ResponseCode code)
  {
    super(request, code);
  }

  private UnlinkResponse(AbstractNanoRequest request, List<SerializableForm> content) {
    super(request, content);
  }

  public static UnlinkResponse make(AbstractNanoRequest request, ResponseCode code) {
    return new UnlinkResponse(request, code);
  }

  public static UnlinkResponse parse(AbstractNanoRequest request, List<SerializableForm> content) {
    return new UnlinkResponse(request, content);
  }

  /**
   * @return True if there are any issues with the response data.
   */
  @Override
  protected boolean isMalformedResponse(SerializableForm responseContentElement) {
    // Any element whose marker is not ExtinctLinkData counts as malformed; the marker is
    // dereferenced directly, so the element and its marker must be non-null.
    return (!responseContentElement.marker.equals(DataMarker.ExtinctLinkData));
  }

  @Override
  protected AbstractNanoData doParseResponseContentElement(SerializableForm responseContentElement) {
    return ExtinctLinkData.parse(responseContentElement);
  }

  /**
   * @return The ExtinctLinkData returned in the response.
   */
  @Override
  public ExtinctLinkData getResponseData() {
    // The cast holds because doParseResponseContentElement only produces ExtinctLinkData objects.
    return (ExtinctLinkData) super.getResponseData();
  }

  @Override
  public String getLocalizedMessage(int index) {
    // The link endpoints are read from the request rather than the reply, so they are available
    // for every response code; the cast requires the originating request to be an UnlinkRequest.
    BNanoLinkInfoArg requestData = ((UnlinkRequest)getRequest()).getClientRequestData();

    int sourceComponentId = requestData.getSourceComponentGlobalIndex();
    int sourceSlotId = requestData.getSourceSlotId();
    int targetComponentId = requestData.getTargetComponentGlobalIndex();
    int targetSlotId = requestData.getTargetSlotId();

    BNanoBaseComponent sourceComponent = getRequest().getNe2DeviceExt().getComponentCache().get(sourceComponentId);
    BNanoBaseComponent targetComponent = getRequest().getNe2DeviceExt().getComponentCache().get(targetComponentId);

    String sourceComponentNavOrd = (sourceComponent != null) ? sourceComponent.getNavOrd().toString() : "unresolvable component";
    String targetComponentNavOrd = (targetComponent != null) ? targetComponent.getNavOrd().toString() : "unresolvable component";

    // Only the OK message uses the ids echoed back in ExtinctLinkData; every other known code
    // reports the ids that were asked for, and ERROR also appends the error text, exception
    // message and stack trace.
    switch (getResponseCode()) {
      case OK:
        return LEX.getText("UNLINK_OK",
                new Object[] {
                  getResponseData().getSourceObjectId(),
                  getResponseData().getSourceSlotId(),
                  getResponseData().getTargetObjectId(),
                  getResponseData().getTargetSlotId()
                });

      case ERROR:
        return LEX.getText("UNLINK_ERROR",
                new Object[] {
                  sourceComponentId,
                  sourceSlotId,
                  targetComponentId,
                  targetSlotId,
                  getErrorMessage(),
                  getExceptionMessage(),
                  getStackTrace()
                });
      case NOT_CONNECTED:
        return LEX.getText("UNLINK_NOT_CONNECTED",
                new Object[]{sourceComponentId, sourceSlotId, targetComponentId, targetSlotId});
      case NO_RESPONSE:
        return LEX.getText("UNLINK_NO_RESPONSE",
                new Object[]{sourceComponentId, sourceSlotId, targetComponentId, targetSlotId});
      case INVALID_RESPONSE:
        return LEX.getText("UNLINK_INVALID_RESPONSE",
                new Object[]{sourceComponentId, sourceSlotId, targetComponentId, targetSlotId});

      // Any other response code yields the generic illegal-code text without link details.
      default:
        return LEX.getText("ILLEGAL_RESPONSE_CODE");
    }
  }
}
