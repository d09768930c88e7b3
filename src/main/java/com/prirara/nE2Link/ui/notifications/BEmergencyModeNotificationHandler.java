package com.prirara.nE2Link.ui.notifications;

import com.prirara.nE2Link.notifications.BEmergencyModeNotification;

import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;
import javax.baja.util.BNotification;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.util.BNotificationHandler;

/**
 * Workbench agent for EmergencyModeNotification, requiring read and invoke permission.
 */
@NiagaraType(agent = @AgentOn(types = { "nE2Link:EmergencyModeNotification" }, requiredPermissions = "ri" ))
public class BEmergencyModeNotificationHandler
  extends BNotificationHandler
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEmergencyModeNotificationHandler.class);

  /**
   * Handles a BEmergencyModeNotification by opening a simple dialog
   * @param shell the shell that the notification is being presented in
   * @param notify the notification to act upon
   * @param cx operation context (if available)
   */
  @Override
  public void handle(BWbShell shell, BNotification notify, Context cx) {
    if (shell == null) {
      return;
    }
    // Other notification types are ignored silently.
    if (notify instanceof BEmergencyModeNotification) {
      BEmergencyModeNotification emergencyModeNotification = (BEmergencyModeNotification) notify;
      // The device address is used as the dialog title and the lexicon text as the message.
      BDialog.open(shell,
        emergencyModeNotification.getAddress(),
        getLexicon().get("NanoMessageEmergencyModeHandler.text"),
        1);
    }
  }
}
