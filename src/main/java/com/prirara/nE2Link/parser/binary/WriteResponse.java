/*
 * Holds the device's reply to a write and formats a localized message about the change that was
 * requested. The reply is expected to carry PollData, which is decoded with the requesting device
 * extension. Any other marker makes the element malformed. Messages are built from the
 * WriteRequest's change argument rather than from the reply.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.nE2Link.actions.BNanoPropertyChangedArg;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;

import java.util.List;

public class WriteResponse extends AbstractNanoResponse
{
  private WriteResponse(AbstractNanoRequest request, ResponseCode code) {
    super(request, code);
  }

  private WriteResponse(AbstractNanoRequest request, List<SerializableForm> content) {
    super(request, content);
  }

  public static WriteResponse make(AbstractNanoRequest request, ResponseCode code) {
    return new WriteResponse(request, code);
  }

  public static WriteResponse parse(AbstractNanoRequest request, List<SerializableForm> content) {
    return new WriteResponse(request, content);
  }

  /**
   * @return True if there are any issues with the response data.
   */
  @Override
  protected boolean isMalformedResponse(SerializableForm responseContentElement) {
    // Only elements marked PollData are accepted as a write reply; the marker is read directly, so
    // it must be non-null.
    return (!responseContentElement.marker.equals(DataMarker.PollData));
  }

  @Override
  protected AbstractNanoData doParseResponseContentElement(SerializableForm responseContentElement) {
    // PollData needs the device extension to decode, and it is taken from the originating request.
    return PollData.parse(responseContentElement, getRequest().getNe2DeviceExt());
  }

  /**
   * @return The <code>PollData</code> returned in the response.
   */
  @Override
  public PollData getResponseData() {
    return (PollData) super.getResponseData();
  }

  @Override
  public String getLocalizedMessage(int index) {
    // The cast requires the originating request to be a WriteRequest; all four descriptive strings
    // come from that request, so every response code reports the same change.
    BNanoPropertyChangedArg requestData = ((WriteRequest)getRequest()).getClientRequestData();
    String sourceComponent = requestData.getSourceComponent().getNavOrd().toString();
    String changedProperty = requestData.getChangedProperty().toString();
    String oldValue = requestData.getOldValue().toString();
    String pendingValue = requestData.getPendingValue().toString();
    String message = "";

    // Each known code picks its own template with the same four values; ERROR adds the error text,
    // exception message and stack trace, and unknown codes fall back to the illegal-code text.
    switch (getResponseCode()) {
      case OK:
        message = LEX.getText("WRITE_OK", new Object[] {sourceComponent, changedProperty, oldValue, pendingValue});
        break;
      case ERROR:
        message = LEX.getText("WRITE_ERROR",
          new Object[] {sourceComponent, changedProperty, oldValue, pendingValue, getErrorMessage(), getExceptionMessage(), getStackTrace()});
        break;
      case NOT_CONNECTED:
        message = LEX.getText("WRITE_NOT_CONNECTED", new Object[]{sourceComponent, changedProperty, oldValue, pendingValue});
        break;
      case NO_RESPONSE:
        message = LEX.getText("WRITE_NO_RESPONSE", new Object[]{sourceComponent, changedProperty, oldValue, pendingValue});
        break;
      case INVALID_RESPONSE:
        message = LEX.getText("WRITE_INVALID_RESPONSE", new Object[]{sourceComponent, changedProperty, oldValue, pendingValue});
        break;

      default:
        message = LEX.getText("ILLEGAL_RESPONSE_CODE");
    }

    return message;
  }
}
