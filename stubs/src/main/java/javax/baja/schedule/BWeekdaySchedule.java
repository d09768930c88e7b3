// Stand-in for the host framework's javax.baja.schedule.BWeekdaySchedule (the host is not part of this repository).
package javax.baja.schedule;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** Effective on a set of weekdays: ordinals 0 (Sunday) to 6 (Saturday). */
@NiagaraType
public class BWeekdaySchedule
  extends BEnumSetSchedule
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWeekdaySchedule.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  @Override
  public int getMin() { return 0; }

  @Override
  public int getMax() { return 6; }

  @Override
  public boolean isEffective(BAbsTime at)
  {
    return isEffective(at.getWeekday().getOrdinal());
  }
}
