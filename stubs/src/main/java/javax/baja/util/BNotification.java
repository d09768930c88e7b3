// Stand-in for the host framework's javax.baja.util.BNotification (the host is not part of this repository).
package javax.baja.util;

import javax.baja.job.BJobService;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A notice for the user interfaces, fired through the job service; its content is in dynamic slots. */
public class BNotification
  extends BComponent
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNotification.class);

  /** Fires this notification on the station's job service. */
  public void raise(Context context)
  {
    BJobService.getService().fireNotification(this);
  }

  /** Fires this notification, on a thread of its own when async. */
  public void raise(boolean async)
  {
    if (async)
    {
      new Thread(() -> raise((Context)null), "notification").start();
    }
    else
    {
      raise((Context)null);
    }
  }
}
