// Stand-in for the host framework's javax.baja.schedule.BMonthSchedule (the host is not part of this repository).
package javax.baja.schedule;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Effective in a set of months: ordinals 0 (January) to 11 (December); 12 stands for the odd
 * months (January, March...) and 13 for the even months (February, April...).
 */
@NiagaraType
public class BMonthSchedule
  extends BEnumSetSchedule
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BMonthSchedule.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  @Override
  public int getMin() { return 0; }

  @Override
  public int getMax() { return 11; }

  @Override
  public boolean isEffective(BAbsTime at)
  {
    int month = at.getMonth().getOrdinal();
    return isEffective(month) || (!isEmpty() && isEffective(month % 2 == 0 ? ODD_MONTHS : EVEN_MONTHS));
  }

  private static final int ODD_MONTHS = 12;
  private static final int EVEN_MONTHS = 13;
}
