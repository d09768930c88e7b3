// Stand-in for the host framework's javax.baja.schedule.BWeekOfMonthSchedule (the host is not part of this repository).
package javax.baja.schedule;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Effective in a set of weeks of the month, each week a run of seven days from the first of the
 * month: week 1 is days 1 to 7, week 5 days 29 to 31.
 */
@NiagaraType
public class BWeekOfMonthSchedule
  extends BEnumSetSchedule
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWeekOfMonthSchedule.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  @Override
  public int getMin() { return 1; }

  @Override
  public int getMax() { return 5; }

  /** The week of the month a day of the month falls in. */
  public int dayToWeek(int day)
  {
    return (day + 6) / 7;
  }

  @Override
  public boolean isEffective(BAbsTime at)
  {
    return isEffective(dayToWeek(at.getDay()));
  }
}
