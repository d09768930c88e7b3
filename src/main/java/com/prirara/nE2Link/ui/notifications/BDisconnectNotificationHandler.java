package com.prirara.nE2Link.ui.notifications;

import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.notifications.BDisconnectNotification;
import com.prirara.nE2Link.ui.BDisconnectDialog;
import com.tridium.workbench.util.WbUtil;

import javax.baja.naming.BISession;
import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BNotification;
import javax.baja.util.Lexicon;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.util.BNotificationHandler;

/**
 * Workbench agent for DisconnectNotification; the user needs read and invoke permission on it.
 */
@NiagaraType(agent = @AgentOn(types = { "nE2Link:DisconnectNotification" }, requiredPermissions = "ri" ))
public class BDisconnectNotificationHandler
  extends BNotificationHandler
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDisconnectNotificationHandler.class);

  /**
   * Displays dialog to notify that a device is about to disconnect
   * @param shell  the shell that the notification is being presented in
   * @param notify the notification to act upon
   * @param cx     operation context (if available)
   */
  @Override
  public void handle(BWbShell shell, BNotification notify, Context cx) {
    if (shell == null) {
      return;
    }
    BDisconnectNotification notification = (BDisconnectNotification) notify;
    BOrd endpointOrd = notification.getSourceOrd();
    // The device is resolved in the station of the active view's session; without one the
    // notification is not shown.
    BISession activeSession = WbUtil.findSession(shell.getActiveView());
    shell.getSession();
    if (activeSession == null) {
      return;
    }
    // The notification's source ORD is station-relative; it is prefixed with the session's
    // absolute ORD and "station:".
    endpointOrd = BOrd.make(BOrd.make(activeSession.getAbsoluteOrd(), "station:"), endpointOrd);
    BNe2DeviceExt ndevice = (BNe2DeviceExt) endpointOrd.get();
    String title = LEX.get("DisconnectDialog.title");
    // Disconnect moment = creation time plus remaining time, so the dialog counts down from when
    // the notification was made, not from when it is shown.
    BAbsTime disconnectTime = notification.getNotificationCreationTime().add(notification.getRemainingTime());
    BDisconnectDialog.open(shell, title, ndevice, disconnectTime, cx);
  }

  private static final Lexicon LEX = Lexicon.make(BDisconnectNotificationHandler.class);
}
