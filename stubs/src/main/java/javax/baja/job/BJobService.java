// Stand-in for the host framework's javax.baja.job.BJobService (the host is not part of this repository).
package javax.baja.job;

import javax.baja.naming.BOrd;
import javax.baja.sys.BAbstractService;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.util.BNotification;

/**
 * The station's job service. Submitted jobs are kept as its children and run on their own
 * threads; notifications are fired on its "notification" topic for the user interfaces.
 */
public class BJobService
  extends BAbstractService
  implements BIJobService
{
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Topic "notification"

  /**
   * Slot for the {@code notification} topic.
   * @see #fireNotification
   */
  public static final Topic notification = newTopic(0, null);

  //endregion Topic "notification"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BJobService.class);

  //endregion Type

  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  /** The job service of the running station. */
  public static BJobService getService()
  {
    return (BJobService)Sys.getService(TYPE);
  }

  /**
   * Puts the job under this service, if it is not there yet, and starts it.
   * @return the job's slot path ord
   */
  public BOrd submit(BJob job, Context context)
  {
    synchronized (this)
    {
      if (job.getParent() != this)
      {
        String baseName = job.getClass().getSimpleName().replaceFirst("^B", "");
        String name = baseName;
        for (int i = 1; getSlot(name) != null; i++)
        {
          name = baseName + i;
        }
        add(name, job, context);
      }
    }
    job.start(context);
    return job.getSlotPathOrd();
  }

  /** Hands the notification to every subscriber of the "notification" topic. */
  public void fireNotification(BNotification notificationToFire)
  {
    fire(notification, notificationToFire, null);
  }
}
