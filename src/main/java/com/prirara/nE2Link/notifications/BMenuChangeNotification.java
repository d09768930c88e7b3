package com.prirara.nE2Link.notifications;

import javax.baja.job.BIJobService;
import javax.baja.job.BJobService;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BNotification;

@NiagaraType
public class BMenuChangeNotification extends BNotification {

	//region Type
	@Override
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BMenuChangeNotification.class);
	//endregion Type
	
	public static BMenuChangeNotification make()
	{
		return new BMenuChangeNotification();
	}
	
	/* ------------------------------------------------------------
	 * Raise function which adds callContext as parameter.
	 * callContext is used to find the foxRemoteVmUuid, so that
	 * a client which receives the message is those to which it was
	 * provided
	 * ------------------------------------------------------------ */
	public final void raise(Context callContext)
	{	
		// Unlike the other notifications, this one has no thread fallback and errors are silent.
		// An existing vmUuid is never overwritten.
		if ( callContext != null )
		{
			BString uid;
			try
			{
				uid = (BString)callContext.getFacets().get("foxRemoteVmUuid");
				if(this.get("vmUuid") == null)
					this.add("vmUuid", uid);
			}
			catch(Exception ex)
			{
			}
		}

		BIJobService service = BJobService.getService();
		// Fires only when the service is a BJobService. Otherwise the notification is dropped.
		if( (Object) service instanceof BJobService )
		{
			((BJobService) (Object) BJobService.getService()).fireNotification(this);
		}
		
	}
}
