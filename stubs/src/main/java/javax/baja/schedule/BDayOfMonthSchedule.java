// Stand-in for the host framework's javax.baja.schedule.BDayOfMonthSchedule (the host is not part of this repository).
package javax.baja.schedule;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Effective on a set of days of the month: 1 to 31; 32 stands for the last day of the month, 33
 * for the odd days and 34 for the even days.
 */
@NiagaraType
public class BDayOfMonthSchedule
  extends BEnumSetSchedule
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDayOfMonthSchedule.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  @Override
  public int getMin() { return 1; }

  @Override
  public int getMax() { return 31; }

  @Override
  public boolean isEffective(BAbsTime at)
  {
    int day = at.getDay();
    if (isEffective(day))
    {
      return true;
    }
    if (isEmpty())
    {
      return false;
    }
    if (day == BAbsTime.getDaysInMonth(at.getYear(), at.getMonth()) && isEffective(LAST_DAY))
    {
      return true;
    }
    return isEffective(day % 2 == 1 ? ODD_DAYS : EVEN_DAYS);
  }

  private static final int LAST_DAY = 32;
  private static final int ODD_DAYS = 33;
  private static final int EVEN_DAYS = 34;
}
