// Stand-in for the host framework's javax.baja.schedule.BCompositeSchedule (the host is not part of this repository).
package javax.baja.schedule;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A schedule made of child schedules. As a union it is effective when any child is, as an
 * intersection only when every child is.
 */
@NiagaraType
public class BCompositeSchedule
  extends BAbstractSchedule
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BCompositeSchedule.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  /** The child schedules, in slot order. */
  public BAbstractSchedule[] getSchedules()
  {
    return getChildren(BAbstractSchedule.class);
  }

  /** True when the children combine as a union, false for an intersection. */
  public boolean getUnion()
  {
    return true;
  }

  @Override
  public boolean isEffective(BAbsTime at)
  {
    if (getAlwaysEffective())
    {
      return true;
    }
    boolean union = getUnion();
    for (BAbstractSchedule schedule : getSchedules())
    {
      if (schedule.isEffective(at) == union)
      {
        return union;
      }
    }
    return !union;
  }
}
