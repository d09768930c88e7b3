// Stand-in for the host framework's javax.baja.schedule.BTimeSchedule (the host is not part of this repository).
package javax.baja.schedule;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BTime;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * One event of a day: effective from its start time of day up to, not including, its finish
 * time, with the value a schedule outputs meanwhile. A finish at midnight is the end of the day.
 */
@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(name = "start", type = "BTime", defaultValue = "BTime.MIDNIGHT"),
  @NiagaraProperty(name = "finish", type = "BTime", defaultValue = "BTime.MIDNIGHT"),
  @NiagaraProperty(name = "effectiveValue", type = "BStatusValue", defaultValue = "new BStatusNumeric()")
})
public class BTimeSchedule
  extends BAbstractSchedule
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Property "start"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code start} property.
   * @see #getStart
   * @see #setStart
   */
  public static final Property start = newProperty(0, BTime.MIDNIGHT, null);

  /**
   * Get the {@code start} property.
   * @see #start
   */
  public BTime getStart() { return (BTime)get(start); }

  /**
   * Set the {@code start} property.
   * @see #start
   */
  public void setStart(BTime v) { set(start, v, null); }

////////////////////////////////////////////////////////////////
// Property "finish"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code finish} property.
   * @see #getFinish
   * @see #setFinish
   */
  public static final Property finish = newProperty(0, BTime.MIDNIGHT, null);

  /**
   * Get the {@code finish} property.
   * @see #finish
   */
  public BTime getFinish() { return (BTime)get(finish); }

  /**
   * Set the {@code finish} property.
   * @see #finish
   */
  public void setFinish(BTime v) { set(finish, v, null); }

////////////////////////////////////////////////////////////////
// Property "effectiveValue"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code effectiveValue} property.
   * @see #getEffectiveValue
   * @see #setEffectiveValue
   */
  public static final Property effectiveValue = newProperty(0, new BStatusNumeric(), null);

  /**
   * Get the {@code effectiveValue} property.
   * @see #effectiveValue
   */
  public BStatusValue getEffectiveValue() { return (BStatusValue)get(effectiveValue); }

  /**
   * Set the {@code effectiveValue} property.
   * @see #effectiveValue
   */
  public void setEffectiveValue(BStatusValue v) { set(effectiveValue, v, null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTimeSchedule.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  @Override
  public boolean isEffective(BAbsTime at)
  {
    if (getAlwaysEffective())
    {
      return true;
    }
    long millis = ((at.getHour() * 60L + at.getMinute()) * 60L + at.getSecond()) * 1000L + at.getMillisecond();
    long startMillis = getStart().getTimeOfDayMillis();
    long finishMillis = getFinish().getTimeOfDayMillis();
    if (finishMillis == 0)
    {
      finishMillis = MILLIS_PER_DAY;
    }
    return startMillis <= millis && millis < finishMillis;
  }

  private static final long MILLIS_PER_DAY = 24L * 60L * 60L * 1000L;
}
