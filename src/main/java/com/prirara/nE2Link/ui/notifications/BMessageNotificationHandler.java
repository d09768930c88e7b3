package com.prirara.nE2Link.ui.notifications;

import com.prirara.nE2Link.notifications.BMessageTypeEnum;

import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BNotification;
import javax.baja.util.Lexicon;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.util.BNotificationHandler;

import org.jetbrains.annotations.NotNull;

/**
 * Workbench agent for MessageNotification, requiring read and invoke permission.
 */
@NiagaraType(agent = @AgentOn(types = { "nE2Link:MessageNotification" }, requiredPermissions = "ri" ))
public class BMessageNotificationHandler
  extends BNotificationHandler
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BMessageNotificationHandler.class);

  /**
   * Fills in a missing title and message for the notification's message type and shows it
   * @param shell the shell that the notification is being presented in
   * @param notification the notification to act upon
   * @param context operation context (if available)
   */
  @Override
  public void handle(BWbShell shell, @NotNull BNotification notification, Context context) {
    if (shell == null) {
      return;
    }
    BMessageTypeEnum messageType;
    // A notification without a messageType is dropped without any dialog.
    if ((messageType = (BMessageTypeEnum) notification.get("messageType")) == null) {
      return;
    }

    // Unknown types with no message are still filled in but never shown.
    if (ensureProperties(notification, context))
    {
      //Title and message are set now, so let the base class show the dialog.
      super.handle(shell, notification, context);
    }
  }

  /**
   * Helper method to set default field values
   * @param notification the modified (if necessary) notification object
   * @param cx operation context (if available)
   * @return {@code false} if the message type is missing, or if the message was missing and the message type is unknown
   */
  private boolean ensureProperties(@NotNull BNotification notification, Context cx) {
    BMessageTypeEnum messageType;
    if ((messageType = (BMessageTypeEnum) notification.get("messageType")) == null) {
      return false;
    }
    boolean propertiesSet = true;

    // The lexicon is built with the call context so defaults follow that context's locale.
    Lexicon lex = Lexicon.make(TYPE.getModule(), cx);

    // Existing title and message are never overwritten; only missing ones get defaults.
    if (notification.get("title") == null) {
      if (messageType.equals(BMessageTypeEnum.invalidLinkNanoNiagara)) {
        notification.add("title", BString.make(
          lex.get("NanoMessageNotificationHandler.titleInvalidLinkNanoNiagara", "Invalid Link From nE\u00B2 To Niagara Component")));
      } else if (messageType.equals(BMessageTypeEnum.deviceDisconnected)) {
        notification.add("title", BString.make(
          lex.get("NanoMessageNotificationHandler.titleDisconnected", "Disconnected")));
      } else if (messageType.equals(BMessageTypeEnum.error)) {
        notification.add("title", BString.make(
            lex.get("NanoMessageNotificationHandler.titleError", "Error")));
      } else {
        notification.add("title", BString.make(
          lex.get("NanoMessageNotificationHandler.titleUnknown", "Notification")));
      }
    }
    if (notification.get("message") == null) {
      BString defaultMessage;
      // Ordinals 1 to 3 are assumed to match the enum's invalid link, error and disconnected
      // entries; the title chain compares the constants instead.
      switch (messageType.getOrdinal()) {
        case 1: {// invalid link from nE2 to Niagara
          defaultMessage = BString.make(
            lex.get("NanoMessageNotificationHandler.messageInvalidLinkNanoNiagara",
              "Not allowed to link nE\u00B2 components to Niagara components. \n" +
                "Link will be deleted. \n" +
                "To read data from nE\u00B2 components, expose it using Nano datapoints on BACnet or Modbus IP\n" +
                "through a properly licensed Tridium BACnet or ModbusTCP driver."));
          break;
        }
        case 2: {// error
          defaultMessage = BString.make(lex.get("NanoMessageNotificationHandler.messageError", "Generic Error"));
          break;
        }
        case 3: {// device disconnected
          defaultMessage = BString.make(
            lex.get("NanoMessageNotificationHandler.messageDeviceDisconnected",
            "Device disconnected unexpectedly- \n" +
              "Please refer to the console for details."));

          break;
        }
        // An unknown type gets a placeholder message but returns false, so the notification is not
        // shown.
        default:
          //Unknown message type
          propertiesSet = false;
          defaultMessage = BString.make(lex.get("NanoMessageNotificationHandler.messageUnknown", "Unknown"));
      }
      // Changes the notification itself, so later readers of it see the added defaults.
      notification.add("message", defaultMessage);
    }
    return propertiesSet;
  }
}
