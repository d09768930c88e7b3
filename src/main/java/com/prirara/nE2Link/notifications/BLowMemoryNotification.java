package com.prirara.nE2Link.notifications;

import com.tridium.util.ContextThread;

import java.util.logging.Logger;

import javax.baja.job.BJobService;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BNotification;

@NiagaraType
public class BLowMemoryNotification
  extends BNotification
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BLowMemoryNotification.class);
  /**
   * Static make() method
   * @return a new instance of BLowMemoryNotification()
   */
  public static BLowMemoryNotification make() {
    
    BLowMemoryNotification notification = new BLowMemoryNotification();
    return notification;
  }
  @Override
  //the purpose of this method is to send notificaiton towards a specific caller client context, otherwise the notifications 
  //will be sent as broadcasts even to Niagara clients
  public final void raise(Context callContext) {
    // A null context skips the targeting step entirely, so the notification is fired as a
    // broadcast.
    if(callContext != null) {
      try {
        // The caller's VM uuid is stored on the notification as "vmUuid" so that only that client
        // receives it.
        BString uid = (BString)callContext.getFacets().get("foxRemoteVmUuid");
        if(get("vmUuid") == null) {
          add("vmUuid", uid);
        }
        else {
          set("vmUuid", uid);
        }
      }
      catch(Exception e) {
        // This is the fallback when the call context lacks the facet: the context is read from the
        // current thread, which must be a ContextThread, or the cast fails.
        try {
          Thread cur = Thread.currentThread();
          Context cx = ((ContextThread) cur).getContext();
          BString uid = (BString)cx.getFacets().get("foxRemoteVmUuid");
          if(get("vmUuid") == null) {
            add("vmUuid", uid);
          }
          else {
            set("vmUuid", uid);
          }

        }
        catch (Exception noContextThread) {
          // If both lookups fail, "vmUuid" is left as it was and the notification goes out as a
          // broadcast.
          Logger.getLogger(TYPE.getTypeSpec().getModuleName()).info("raise() to specific caller failed. Cannot find forRemoteVmUuid in callContext\nSending notification as broadcast");
        }
      }
    }
    // The notification is fired on every path, whether or not a target uuid was set.
    BJobService.getService().fireNotification(this);
    return;
  } //raise
} // ENDOF class BLowMemoryNotification
