package com.prirara.nE2Link.notifications;

import com.prirara.nE2Link.jobs.BLogFilter;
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
	name = "filter",
	type = "BLogFilter",
	defaultValue = "new BLogFilter()"
)
public class BLogFetchNotification extends BNotification {
	//region Properties
	/**
	 * Slot for the {@code filter} property.
	 * @see #getFilter
	 * @see #setFilter
	 */
	public static final Property filter = newProperty(0, new BLogFilter(), null);
	
	/**
	 * Get the {@code filter} property.
	 * @see #filter
	 */
	public BLogFilter getFilter() { return (BLogFilter)get(filter); }
	
	/**
	 * Set the {@code filter} property.
	 * @see #filter
	 */
	public void setFilter(BLogFilter v) { set(filter, v, null); }
	//endregion Properties
	
	//region Type
	@Override
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BLogFetchNotification.class);
	//endregion Type
	
	public static BLogFetchNotification make(BLogFilter filter)
	{
		BLogFetchNotification notification = new BLogFetchNotification();
		// A null filter is replaced by a default one, so the filter property is never null.
		notification.setFilter(filter != null ? filter : new BLogFilter());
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
		if ( callContext != null )
		{
			try
			{
				// Takes the client uid from the call context, falling back to the thread context
				// if that fails.
				uid = (BString)callContext.getFacets().get("foxRemoteVmUuid");
				if(this.get("vmUuid") == null)
					this.add("vmUuid", uid);
				else
					this.set("vmUuid", uid);
			}
			catch(Exception ex)
			{
				try
				{
					// The cast fails on threads that are not ContextThreads. The inner catch then
					// logs and broadcasts.
					Thread cur = Thread.currentThread();
					Context cx = ((ContextThread) cur).getContext();
					uid = (BString)cx.getFacets().get("foxRemoteVmUuid");
					if(this.get("vmUuid") == null)
						this.add("vmUuid", uid);
					else
						this.set("vmUuid", uid);
				}
				catch(Exception ex2)
				{	
					Logger log = Logger.getLogger(BLogFetchNotification.TYPE.getTypeSpec().getModuleName());
					log.info("raise() to specific caller failed. Cannot find forRemoteVmUuid in callContext\n" +
						     "Sending notification as broadcast" );
				}
							
			}
		}

		((BJobService) (Object) BJobService.getService()).fireNotification(this);		
	}
}
