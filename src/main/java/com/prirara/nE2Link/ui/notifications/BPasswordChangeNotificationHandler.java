/*
 * On a password-change notification, resolves the notified BNanoUser in a station and invokes its
 * cp action. It then invokes verifyPasswordChange on that user's device extension. The source ORD
 * is resolved against a base: the active view's session, else the active ORD text before
 * "|station". If that resolution throws, it is retried under "local:|fox:|station:". A failure
 * during the invocations is rethrown as a RuntimeException.
 */
package com.prirara.nE2Link.ui.notifications;

import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.notifications.BPasswordChangeNotification;
import com.prirara.nE2Link.security.BNanoUser;
import com.tridium.workbench.util.WbUtil;

import javax.baja.naming.BISession;
import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.commands.InvokeActionCommand;
import javax.baja.util.BNotification;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.util.BNotificationHandler;
import javax.baja.workbench.view.BWbView;

@NiagaraType(agent = @AgentOn(types = { "nE2Link:PasswordChangeNotification" }, requiredPermissions = "ri"))
public class BPasswordChangeNotificationHandler
  extends BNotificationHandler {
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPasswordChangeNotificationHandler.class);

  @Override
  public void handle(BWbShell shell, BNotification notification, Context context) {
    if (shell == null) {
      return;
    }
    if (notification instanceof BPasswordChangeNotification) {
      BPasswordChangeNotification _notification = (BPasswordChangeNotification) notification;
      BOrd ord = _notification.getSourceOrd();
      BOrd absOrd;
      BWbView workbenchView = shell.getActiveView();
      // With an active view on a session its session's ORD is the base; otherwise the base is the
      // part of the active ORD before "|station".
      BISession obj = null != workbenchView ? WbUtil.findSession(workbenchView) : null;
      if (null != obj) {
        absOrd = obj.getAbsoluteOrd();
      } else {
        String activeOrd = shell.getActiveOrd().toString();
        // For example, "ip:host|foxs:|station:|slot:/a" gives "ip:host|foxs:" as split[0]. An ORD
        // without "|station" is kept whole.
        String[] split = activeOrd.split("\\|station");
        if (split.length > 0) {
          absOrd = BOrd.make(split[0]);
        } else {
          // use local fox
          absOrd = BOrd.make("local:|foxs:");
        }
      }
      // The source ORD is appended after "station:", so it resolves as a path inside that station.
      ord = BOrd.make(BOrd.make(absOrd, "station:"), ord);
      BNanoUser nanoUser;
      try {
        nanoUser = (BNanoUser) ord.get();
      } catch (Exception e) {
        // This fallback drops the computed base and resolves the source ORD under the local fox
        // station.
        ord = BOrd.make(BOrd.make("local:|fox:|station:"), _notification.getSourceOrd());
        nanoUser = (BNanoUser) ord.get();
      }
      if (nanoUser == null) {
        throw new RuntimeException("Could not resolve session ORD");
      }
      // The cp action runs through an InvokeActionCommand owned by the shell rather than being
      // invoked on the user directly.
      final InvokeActionCommand cmd = new InvokeActionCommand(shell, nanoUser, BNanoUser.cp);
      try {
        cmd.doInvoke();
        // Runs only after cmd.doInvoke() returns without throwing, and passes no argument.
        nanoUser.getNe2DeviceExt().invoke(BNe2DeviceExt.verifyPasswordChange, null);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }
  }
}
