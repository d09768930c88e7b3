package com.prirara.nE2Link.ui.notifications;

import com.prirara.nE2Link.notifications.BLogFetchNotification;
import com.prirara.nE2Link.ui.logs.BLogProgressDialog;

import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BNotification;
import javax.baja.util.Lexicon;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.util.BNotificationHandler;

/**
 * Workbench agent for LogFetchNotification, requiring read and invoke permission.
 */
@NiagaraType(agent = @AgentOn(types = { "nE2Link:LogFetchNotification" }, requiredPermissions = "ri"))
public class BLogFetchNotificationHandler
  extends BNotificationHandler
  {
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BLogFetchNotificationHandler.class);

    /**
     * Opens a progress dialog that retrieves the logs selected by the notification's filter.
     * @param shell  the shell that the notification is being presented in
     * @param notify the notification to act upon
     * @param cx     operation context (if available)
     */
    @Override
    public void handle(BWbShell shell, BNotification notify, Context cx) {
      if (shell == null) {
        return;
      }
      BLogFetchNotification notification = (BLogFetchNotification) notify;

      String title = LEX.get("LogProgressDialog.title");
      // Initial text shows 0 progress so the dialog has content before the first job poll.
      String initialMessage = LEX.getText("LogData.progressMessage", new Object[] { "0" });
      // Blocks here until the modal progress dialog closes.
      BLogProgressDialog.open(shell, title, initialMessage, notification.getFilter(), cx);
    }

    private static final Lexicon LEX = Lexicon.make(BLogFetchNotificationHandler.class);
}
