/*
 * A notification that points at a user through that user's handle ord. make fills in the ord.
 * raise tags the notification with a vmUuid taken from the foxRemoteVmUuid facet of the given
 * context, or else from the current thread's context, then fires it through the job service.
 */
package com.prirara.nE2Link.notifications;

import com.prirara.nE2Link.security.BNanoUser;
import com.tridium.util.ContextThread;

import java.util.logging.Logger;

import javax.baja.job.BJobService;
import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BNotification;

@NiagaraType
@NiagaraProperty(
	name = "sourceOrd",
	type = "BOrd",
	defaultValue = "BOrd.NULL"
)
public class BPasswordChangeNotification extends BNotification {

	//region Properties
	public static final Property sourceOrd = newProperty(0, BOrd.NULL, null);
	
	/**
	 * Holds BOrd.NULL until make sets it to the user's handle ord.
	 */
	public BOrd getSourceOrd() { return (BOrd)get(sourceOrd); }
	public void setSourceOrd(BOrd v) { set(sourceOrd, v, null); }
	//endregion Properties
	
	//region Type
	@Override
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BPasswordChangeNotification.class);
	//endregion Type
	
	public static BPasswordChangeNotification make(BNanoUser user)
	{
		BPasswordChangeNotification notification = new BPasswordChangeNotification();
		// The user is dereferenced without a check, so passing null throws NullPointerException.
		notification.setSourceOrd(user.getHandleOrd());
		return notification;
	}

	/* ------------------------------------------------------------
	 * Raise function which adds callContext as parameter.
	 * callContext is used to find the foxRemoteVmUuid, so that
	 * a client which receives the message is those to which it was
	 * provided
	 * ------------------------------------------------------------ */
	public final void raise(Context callContext)
	{
		BString uid;
		// Tagging is attempted only for a non-null context; otherwise the notification fires with
		// no vmUuid slot.
		if ( callContext != null )
		{
			try
			{
				// If this facet is missing or is not a BString, the resulting exception leads to
				// the thread-context fallback.
				uid = (BString)callContext.getFacets().get("foxRemoteVmUuid");
				// Checking for an existing slot lets the same instance be raised more than once,
				// with the vmUuid overwritten each time.
				if(this.get("vmUuid") == null)
					this.add("vmUuid", uid);
				else
					this.set("vmUuid", uid);
			}
			catch(Exception ex)
			{
				try
				{
					Thread cur = Thread.currentThread();
					// The cast throws when the current thread is not a ContextThread, which leads
					// to the logging branch.
					Context cx = ((ContextThread) cur).getContext();
					uid = (BString)cx.getFacets().get("foxRemoteVmUuid");
					if(this.get("vmUuid") == null)
						this.add("vmUuid", uid);
					else
						this.set("vmUuid", uid);
				}
				catch(Exception ex2)
				{
					// Logging is informational only; control continues on to fire the
					// notification.
					Logger log = Logger.getLogger(BPasswordChangeNotification.TYPE.getTypeSpec().getModuleName());
					log.info("raise() to specific caller failed. Cannot find forRemoteVmUuid in callContext\n" +
							"Sending notification as broadcast" );

				}

			}
		}

		((BJobService) (Object) BJobService.getService()).fireNotification(this);
	}
}
