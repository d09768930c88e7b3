// Stand-in for the host framework's javax.baja.workbench.util.BNotificationHandler (the host is not part of this repository).
package javax.baja.workbench.util;

import javax.baja.agent.BIAgent;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;
import javax.baja.util.BNotification;
import javax.baja.workbench.BWbShell;

/**
 * Shows a notification that reached the workbench. Handlers are agents on notification types;
 * the plain handler opens a dialog with the notification's "title" and "message".
 */
public class BNotificationHandler
  extends BComponent
  implements BIAgent
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNotificationHandler.class);

  public void handle(BWbShell shell, BNotification notification, Context cx)
  {
    if (shell == null) return;
    BValue title = notification.get("title");
    BValue message = notification.get("message");
    BDialog.open(shell, title == null ? "" : title.toString(), message == null ? "" : message.toString(), BDialog.OK);
  }
}
