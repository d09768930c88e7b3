/*
 * Holds the device's reply to an unsubscribe request and renders it as a localized message. A
 * reply is accepted only if its elements carry the ObjectIdsData marker. The decoded ObjectIdsData
 * lists the global ids the device reports as unsubscribed. getLocalizedMessage resolves each id
 * through the device extension's component cache and also records the resolved components in
 * successfullyUnsubscribed.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;

import java.util.ArrayList;
import java.util.List;

public class UnsubscribeResponse extends AbstractNanoResponse
{
  /**
   * Filled only inside getLocalizedMessage: it stays empty until that method runs, then gains one
   * entry per reported id on every call, with null for ids the component cache cannot resolve.
   */
  private final List<BNanoBaseComponent> successfullyUnsubscribed = new ArrayList<>();

  private UnsubscribeResponse(AbstractNanoRequest request, ResponseCode code) {
    super(request, code);
  }

  private UnsubscribeResponse(AbstractNanoRequest request, List<SerializableForm> content) {
    super(request, content);
  }

  public static UnsubscribeResponse make(AbstractNanoRequest request, ResponseCode code) {
    return new UnsubscribeResponse(request, code);
  }

  public static UnsubscribeResponse parse(AbstractNanoRequest request, List<SerializableForm> content) {
    return new UnsubscribeResponse(request, content);
  }

  /**
   * @return The ObjectIdsData returned in the response.
   */
  @Override
  public ObjectIdsData getResponseData() {
    return (ObjectIdsData) super.getResponseData();
  }

  public List<BNanoBaseComponent> getSuccessfullyUnsubscribedComponents() {
    return successfullyUnsubscribed;
  }

  /**
   * @return True if there are any issues with the response data.
   */
  @Override
  protected boolean isMalformedResponse(SerializableForm responseContentElement) {
    return (!responseContentElement.marker.equals(DataMarker.ObjectIdsData));
  }

  @Override
  protected AbstractNanoData doParseResponseContentElement(SerializableForm responseContentElement) {
    return ObjectIdsData.parse(responseContentElement);
  }

  @Override
  public String getLocalizedMessage(int index) {
    StringBuilder sb = new StringBuilder();

    // Null response data or an empty id array both produce NONE instead of a list.
    if ((getResponseData() == null) || (getResponseData().getGlobalIds().length == 0)) {
      // No unsubscribed components were reported
      sb.append(LEX.getText("NONE"));
    } else {
      int[] unsubscribedComponentIds = getResponseData().getGlobalIds();

      for (int unsubscribedComponentId : unsubscribedComponentIds) {
        BNanoBaseComponent unsubscribedComponent = getRequest().getNe2DeviceExt().getComponentCache().get(unsubscribedComponentId);
        successfullyUnsubscribed.add(unsubscribedComponent);
        // For an id the cache cannot resolve, the entry shows the raw id with a placeholder text
        // in place of a nav ord.
        String unsubscribedComponentNavOrd = (unsubscribedComponent != null) ? unsubscribedComponent.getNavOrd().toString() : "unresolvable component";

        sb.append(LEX.getText("UNSUBSCRIBE_LIST_ENTRY",
          new Object[] {
              unsubscribedComponentId,
              unsubscribedComponentNavOrd
          }
        )).append('\n');
      }
    }

    // The list built above goes into every message except NO_RESPONSE and the illegal-code
    // fallback; for ERROR it comes after the error text, exception message and stack trace.
    switch (getResponseCode()) {
      case OK:
        return LEX.getText("UNSUBSCRIBE_OK", new Object[] {sb.toString()});
      case ERROR:
        return LEX.getText("UNSUBSCRIBE_ERROR",
          new Object[] {getErrorMessage(), getExceptionMessage(), getStackTrace(), sb.toString()});
      case NOT_CONNECTED:
        return LEX.getText("UNSUBSCRIBE_NOT_CONNECTED", new Object[]{sb.toString()});
      case NO_RESPONSE:
        return LEX.getText("UNSUBSCRIBE_NO_RESPONSE");
      case INVALID_RESPONSE:
        return LEX.getText("UNSUBSCRIBE_INVALID_RESPONSE", new Object[]{sb.toString()});

      default:
        return LEX.getText("ILLEGAL_RESPONSE_CODE");
    }
  }
}
