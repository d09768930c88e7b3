package com.prirara.nE2Link.notifications;

import com.prirara.nE2Link.BNe2DeviceExt;
import com.tridium.util.ContextThread;

import java.util.logging.Logger;

import javax.baja.job.BJobService;
import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BNotification;

/**
 * BDisconnectNotifications warn that a device link is about to be disconnected automatically.
 */
@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(
    name = "sourceOrd",
    type = "BOrd",
    defaultValue = "BOrd.NULL"
  ),
  @NiagaraProperty(
    name = "remainingTime",
    type = "BRelTime",
    defaultValue = "BRelTime.DEFAULT"
  ),
  @NiagaraProperty(
    name = "notificationCreationTime",
    type = "BAbsTime",
    defaultValue = "BAbsTime.NULL"
  )
})
public class BDisconnectNotification extends BNotification
{
  //region Property "sourceOrd"
  /**
   * Slot for the {@code sourceOrd} property.
   * @see #getSourceOrd
   * @see #setSourceOrd
   */
  public static final Property sourceOrd = newProperty(0, BOrd.NULL, null);
  
  /**
   * Get the {@code sourceOrd} property.
   * @see #sourceOrd
   */
  public BOrd getSourceOrd() { return (BOrd)get(sourceOrd); }
  
  /**
   * Set the {@code sourceOrd} property.
   * @see #sourceOrd
   */
  public void setSourceOrd(BOrd v) { set(sourceOrd, v, null); }
  //endregion

  //region Property "remainingTime"
  /**
   * Slot for the {@code remainingTime} property.
   * @see #getRemainingTime
   * @see #setRemainingTime
   */
  public static final Property remainingTime = newProperty(0, BRelTime.DEFAULT, null);
  
  /**
   * Get the {@code remainingTime} property.
   * @see #remainingTime
   */
  public BRelTime getRemainingTime() { return (BRelTime)get(remainingTime); }
  
  /**
   * Set the {@code remainingTime} property.
   * @see #remainingTime
   */
  public void setRemainingTime(BRelTime v) { set(remainingTime, v, null); }
  //endregion

  //region Property "notificationCreationTime"
  /**
   * Slot for the {@code notificationCreationTime} property.
   * @see #getNotificationCreationTime
   * @see #setNotificationCreationTime
   */
  public static final Property notificationCreationTime = newProperty(0, BAbsTime.NULL, null);
  
  /**
   * Get the {@code notificationCreationTime} property.
   * @see #notificationCreationTime
   */
  public BAbsTime getNotificationCreationTime() { return (BAbsTime)get(notificationCreationTime); }
  
  /**
   * Set the {@code notificationCreationTime} property.
   * @see #notificationCreationTime
   */
  public void setNotificationCreationTime(BAbsTime v) { set(notificationCreationTime, v, null); }
  //endregion

  //region Type
  
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDisconnectNotification.class);
  //endregion Type
  
  public static BDisconnectNotification make(BNe2DeviceExt controller)
  {
    // Copies the warning time now, so later changes to the settings do not alter this
    // notification.
    BDisconnectNotification notification = new BDisconnectNotification();
    notification.setSourceOrd(controller.getHandleOrd());
    notification.setRemainingTime(controller.getAutoDisconnectSettings().getDisconnectWarningTime());
    notification.setNotificationCreationTime(BAbsTime.now());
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
		// The uid is looked up first in the caller's context and then in the current thread's
		// context. If both fail, vmUuid is left unset and the notification is broadcast.
		BString uid;
		if ( callContext != null )
		{
			try
			{
				uid = (BString)callContext.getFacets().get("foxRemoteVmUuid");
				// Adds vmUuid the first time and overwrites it after that, so raising twice does
				// not add a duplicate slot.
				if(this.get("vmUuid") == null)
					this.add("vmUuid", uid);
				else
					this.set("vmUuid", uid);
			}
			catch(Exception ex)
			{
				try
				{
					// Throws ClassCastException when the current thread is not a ContextThread.
					// The catch below turns that into a broadcast.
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
					// This logs at info level only. The notification is still fired below.
					Logger log = Logger.getLogger(BDisconnectNotification.TYPE.getTypeSpec().getModuleName());
					log.info("raise() to specific caller failed. Cannot find forRemoteVmUuid in callContext\n" +
						     "Sending notification as broadcast" );
				}
							
			}
		}

		((BJobService) (Object) BJobService.getService()).fireNotification(this);		
	}
}
