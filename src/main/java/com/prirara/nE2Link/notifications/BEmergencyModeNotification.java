/*
 * A notification that carries one address string. make builds it. raise tries to tag it with a
 * vmUuid slot taken from the foxRemoteVmUuid facet, first from the given context, then from the
 * current thread's context. It fires the notification through the job service whether or not
 * tagging succeeded, and logs a message when both lookups fail.
 */
package com.prirara.nE2Link.notifications;

import com.tridium.util.ContextThread;

import java.util.logging.Logger;

import javax.baja.job.BJobService;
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
	name = "Address",
	type = "String",
	defaultValue = ""
)
public class BEmergencyModeNotification extends BNotification {

	//region Properties
	public static final Property Address = newProperty(0, "", null);
	
	/**
	 * Returns the empty-string default until make or the setter assigns an address.
	 */
	public String getAddress() { return getString(Address); }
	public void setAddress(String v) { setString(Address, v, null); }
	//endregion Properties
	
	//region Type
	@Override
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BEmergencyModeNotification.class);
	//endregion Type
	
	public static BEmergencyModeNotification make(String ipAddress)
	{
		BEmergencyModeNotification notification = new BEmergencyModeNotification();
		// The argument is stored as given, with no format check.
		notification.setAddress(ipAddress);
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
		// A null context skips tagging entirely, so the notification fires with no vmUuid slot and
		// nothing is logged.
		if ( callContext != null )
		{
			try
			{
				// Any exception here, such as a ClassCastException when the facet is not a
				// BString, drops into the thread-context attempt below.
				uid = (BString)callContext.getFacets().get("foxRemoteVmUuid");
				// The slot is added on the first raise and overwritten on later ones, so raising
				// the same instance twice never adds a second vmUuid slot.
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
					// When the current thread is not a ContextThread the cast throws, and control
					// goes to the logging catch.
					Context cx = ((ContextThread) cur).getContext();
					uid = (BString)cx.getFacets().get("foxRemoteVmUuid");
					if(this.get("vmUuid") == null)
						this.add("vmUuid", uid);
					else
						this.set("vmUuid", uid);
				}
				catch(Exception ex2)
				{	
					// The logger is named after this type's module.
					Logger log = Logger.getLogger(BEmergencyModeNotification.TYPE.getTypeSpec().getModuleName());
					log.info("raise() to specific caller failed. Cannot find forRemoteVmUuid in callContext\n" +
						     "Sending notification as broadcast" );
				}
							
			}
		}

		((BJobService) (Object) BJobService.getService()).fireNotification(this);		
	}
}
