/*
 * A notification whose content lives in dynamic slots. messageType is always added, and title and
 * message are added only when supplied. raise tags the notification with a vmUuid from the
 * foxRemoteVmUuid facet, from the given context or else the current thread's context. It then
 * fires through the job service, logging when both lookups fail.
 */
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

import org.jetbrains.annotations.NotNull;

@NiagaraType()
public class BMessageNotification extends BNotification {

    //region Type

    @Override
    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BMessageNotification.class);
    //endregion Type

    public static final String TITLE_PROP = "title";
    /**
     * Slot names used by make when adding dynamic properties. Readers look up the values under
     * these same names.
     */
    public static final String MSG_PROP = "message";
    public static final String MESSAGE_TYPE_PROP = "messageType";

    /**
     * Builds a notification holding only the type slot, with no title or message slots.
     */
    public static BMessageNotification make(
            @NotNull BMessageTypeEnum messageType
    ) {
        return make(messageType, null, null);
    }

    public static BMessageNotification make(
            @NotNull BMessageTypeEnum messageType,
            String title,
            String message
    ) {
        BMessageNotification notification = new BMessageNotification();

        // Added as a dynamic slot rather than a declared property, so it exists only on instances
        // built by make.
        notification.add(MESSAGE_TYPE_PROP, messageType);

        // A null title adds no slot at all, rather than an empty string, so readers must handle
        // the slot being absent. The same applies to message below.
        if (title != null)
            notification.add(TITLE_PROP, BString.make(title));

        if (message != null)
            notification.add(MSG_PROP, BString.make(message));

        return notification;
    }

    /* ------------------------------------------------------------
     * Raise function which adds callContext as parameter.
     * callContext is used to find the foxRemoteVmUuid, so that
     * a client which receives the message is those to which it was
     * provided
     * ------------------------------------------------------------ */
    public final void raise(Context callContext) {
        BString uid;
        // With a null context no vmUuid slot is added and nothing is logged before firing.
        if ( callContext != null ) {
            try {
                // A missing or non-BString facet can raise an exception here, which sends control
                // to the fallback on the current thread's context.
                uid = (BString)callContext.getFacets().get("foxRemoteVmUuid");
                // set replaces an existing vmUuid on a repeat raise, because adding a second slot
                // with the same name is not possible.
                if(this.get("vmUuid") == null)
                    this.add("vmUuid", uid);
                else
                    this.set("vmUuid", uid);
            } catch(Exception ex) {
                try {
                    Thread cur = Thread.currentThread();
                    // This cast throws if the current thread is not a ContextThread, which ends in
                    // the log-and-fire path.
                    Context cx = ((ContextThread) cur).getContext();
                    uid = (BString)cx.getFacets().get("foxRemoteVmUuid");
                    if(this.get("vmUuid") == null)
                        this.add("vmUuid", uid);
                    else
                        this.set("vmUuid", uid);
                } catch(Exception ex2) {
                    // Logs at info level only and continues; the notification is still fired below
                    // without a fresh vmUuid.
                    Logger log = Logger.getLogger(TYPE.getTypeSpec().getModuleName());
                    log.info("raise() to specific caller failed. Cannot find forRemoteVmUuid in callContext\n" +
                            "Sending notification as broadcast" );
                }
            }
        }

        ((BJobService) (Object) BJobService.getService()).fireNotification(this);
    }
}
