/*
 * Builds a notification that asks views to refresh, and fires it through the job service. Every
 * make overload funnels into the four-argument one. That one always adds the refresh targets and a
 * debug message string, and adds a component handle ord only when it can. raise stamps the
 * notification with the "foxRemoteVmUuid" facet, read from the call context and, failing that,
 * from the current thread's context. It then fires the notification whether or not a uuid was
 * found.
 */
package com.prirara.nE2Link.notifications;

import com.tridium.util.ContextThread;

import java.util.logging.Logger;

import javax.baja.job.BJobService;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BNotification;

import org.jetbrains.annotations.NotNull;

@NiagaraType
public class BRefreshNotification
  extends BNotification
{
  public static BRefreshNotification make(@NotNull BRefreshTargets refreshTargets)
  {
    return make(refreshTargets, null, null);
  }

  public static BRefreshNotification make(@NotNull BRefreshTargets refreshTargets, String debugMessage)
  {
    return make(refreshTargets, null, debugMessage);
  }

  public static BRefreshNotification make(@NotNull BRefreshTargets refreshTargets, BComponent component) {
    return make(refreshTargets, component, null);
  }

  public static BRefreshNotification make(@NotNull BRefreshTargets refreshTargets, BComponent component, String debugMessage)
  {
    BRefreshNotification notification = new BRefreshNotification();
    notification.add(REFRESH_TARGETS_PROP, refreshTargets);

    // The ord is added only for a non-null, mounted component, so readers must handle a
    // notification without COMPONENT_ORD_PROP.
    if (component != null && component.isMounted())
      notification.add(COMPONENT_ORD_PROP, component.getHandleOrd());

    // A null message becomes "", so DEBUG_MSG_PROP is always present.
    debugMessage = (debugMessage != null ) ? debugMessage : "";
    notification.add(DEBUG_MSG_PROP, BString.make(debugMessage));

    return notification;
  }

  public final void raise(Context callContext) {
    if (callContext != null) {
      try {
        // A missing facet yields a null uid, while a non-BString value throws and sends control to
        // the thread-context fallback.
        BString uid = (BString)callContext.getFacets().get("foxRemoteVmUuid");
        // The first raise adds the slot and later raises overwrite it, so one notification can be
        // raised more than once.
        if (get("vmUuid") == null) {
          add("vmUuid", uid);
        } else {
          set("vmUuid", uid);
        }

      } catch (Exception e) {
        // Fall back to the context of the current thread
        try {
          Thread cur = Thread.currentThread();
          // If the current thread is not a ContextThread, the cast throws and only the info log
          // below runs.
          Context cx = ((ContextThread)cur).getContext();
          BString uid = (BString)cx.getFacets().get("foxRemoteVmUuid");
          if (get("vmUuid") == null) {
            add("vmUuid", uid);
          } else {
            set("vmUuid", uid);
          }
        } catch (Exception noContextThread) {
          Logger.getLogger(TYPE.getTypeSpec().getModuleName()).info("raise() to specific caller failed. Cannot find forRemoteVmUuid in callContext\nSending notification as broadcast");
        }
      }
    }
    // The fire happens on every path; with a null callContext the vmUuid slot is left as it was.
    BJobService bjs = BJobService.getService();
    bjs.fireNotification(this);
  }

//////////////////////////////////////////////////////////////////////////
// Type
//////////////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BRefreshNotification.class);

//////////////////////////////////////////////////////////////////////////
// Fields
//////////////////////////////////////////////////////////////////////////

  public static final String COMPONENT_ORD_PROP = "componentOrd";
  public static final String REFRESH_TARGETS_PROP = "refreshTargets";
  public static final String DEBUG_MSG_PROP = "debugMessage";
}
