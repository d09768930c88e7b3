// Stand-in for the host framework's javax.baja.schedule.BDaySchedule (the host is not part of this repository).
package javax.baja.schedule;

import java.util.Arrays;
import java.util.Comparator;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BTime;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** The events of one day: time schedules held as children. */
@NiagaraType
public class BDaySchedule
  extends BAbstractSchedule
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDaySchedule.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  /** The day's events ordered by start time. */
  public BTimeSchedule[] getTimesInOrder()
  {
    BTimeSchedule[] times = getChildren(BTimeSchedule.class);
    Arrays.sort(times, Comparator.comparingLong(time -> time.getStart().getTimeOfDayMillis()));
    return times;
  }

  /** Adds an event under a new name. */
  public void add(BTimeSchedule time)
  {
    add(newTimeName(), time);
  }

  /** Adds an event from start to finish with the given value. */
  public void add(BTime start, BTime finish, BStatusValue value, Context cx)
  {
    BTimeSchedule time = new BTimeSchedule();
    time.setStart(start);
    time.setFinish(finish);
    time.setEffectiveValue(value);
    add(newTimeName(), time, 0, cx);
  }

  /** Effective while one of its events is. */
  @Override
  public boolean isEffective(BAbsTime at)
  {
    if (getAlwaysEffective())
    {
      return true;
    }
    for (BTimeSchedule time : getChildren(BTimeSchedule.class))
    {
      if (time.isEffective(at))
      {
        return true;
      }
    }
    return false;
  }

  private String newTimeName()
  {
    String name = "time";
    for (int i = 1; getSlot(name) != null; i++)
    {
      name = "time" + i;
    }
    return name;
  }
}
