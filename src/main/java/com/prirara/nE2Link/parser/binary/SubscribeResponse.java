/*
 * Holds the device's reply to a subscription, either as a bare response code or as a list of
 * elements. Each element must carry the PollData marker and is parsed as PollData against the
 * request's device extension. The localized messages resolve each entry's global id through the
 * component cache and pick a template from that entry's response code.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;

import java.util.List;

public class SubscribeResponse extends AbstractNanoResponse {
  private SubscribeResponse(AbstractNanoRequest request, ResponseCode responseCode) { super(request, responseCode); }
  private SubscribeResponse(AbstractNanoRequest request, List<SerializableForm> response) { super(request, response); }
  
  public static SubscribeResponse make(AbstractNanoRequest request, ResponseCode responseCode) {
    return new SubscribeResponse(request, responseCode);
  }
  public static SubscribeResponse parse(AbstractNanoRequest request, List<SerializableForm> response) {
    return new SubscribeResponse(request, response);
  }
  @Override
  public PollData getResponseData(int index) { return (PollData)super.getResponseData(index); }
  @Override
  protected boolean isMalformedResponse(SerializableForm responseContentElement) {
    // Any element whose marker is not PollData makes the response count as malformed.
    return !responseContentElement.marker.equals(DataMarker.PollData);
  }
  @Override
  protected AbstractNanoData doParseResponseContentElement(SerializableForm responseContentElement) {
    // Each element is parsed against the device extension of the originating request, so the
    // request must still be attached.
    return PollData.parse(responseContentElement, getRequest().getNe2DeviceExt());
  }
  @Override
  public PollData getResponseData() { return (PollData)super.getResponseData(); }
  @Override
  public String getLocalizedMessage() {
    StringBuilder sb = new StringBuilder("-----------------SUBSCRIPTION RESULT: ---------------\n");
    for (int i = 0; i < getResponseDataSize(); i++) {
      sb.append(getLocalizedMessage(i)).append('\n');
    }
    // The header keeps the length above zero, so one character is always trimmed: the last entry's
    // newline, or the header's own newline when there are no entries.
    if (sb.length() > 0)
      sb.setLength(sb.length() - 1);
    return sb.toString();    
  }
  @Override
  public String getLocalizedMessage(int index) {
    PollData responseData = getResponseData(index);
    // When there is no response data, -1 is used as the cache key, and the entry shows the
    // unknown-component text unless the cache holds a component under that key.
    int globalIndex = (responseData != null ? responseData.getGlobalId() : -1);
    BNanoBaseComponent subscribedComponent = getRequest().getNe2DeviceExt().getComponentCache().get(globalIndex);
    String componentOrd = ((subscribedComponent == null || !subscribedComponent.isMounted()) ? "unknown or unmounted component" : subscribedComponent.getNavOrd().toString());
    String message = LEX.getText("SUBSCRIBE_LIST_ENTRY", new Object[] { globalIndex, componentOrd });
    // Only OK, ERROR and INVALID_RESPONSE keep the component entry text; ERROR also appends the
    // error, exception message and stack trace, while NOT_CONNECTED and NO_RESPONSE use fixed
    // texts.
    switch (getResponseCode(index)) {
    case OK:
      message = LEX.getText("SUBSCRIBE_OK", new Object[] { message });
      break;
    case ERROR:
      message = LEX.getText("SUBSCRIBE_ERROR", new Object[] { message, getErrorMessage(index), getExceptionMessage(index), getStackTrace(index) });
      break;
    case NOT_CONNECTED:
      message = LEX.getText("SUBSCRIBE_NOT_CONNECTED");
      break;
    case NO_RESPONSE:
      message = LEX.getText("SUBSCRIBE_NO_RESPONSE");
      break;
    case INVALID_RESPONSE:
      message = LEX.getText("SUBSCRIBE_INVALID_RESPONSE", new Object[] { message });
      break;
    default:
      message = LEX.getText("ILLEGAL_RESPONSE_CODE");
      break;
    } 
    return message;
  }
}
