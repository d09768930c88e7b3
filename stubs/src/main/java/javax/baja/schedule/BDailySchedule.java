// Stand-in for the host framework's javax.baja.schedule.BDailySchedule (the host is not part of this repository).
package javax.baja.schedule;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BTime;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The events of a day (day) on the days a schedule picks (days): effective when both are.
 */
@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(name = "days", type = "BAbstractSchedule", defaultValue = "new BDateSchedule()"),
  @NiagaraProperty(name = "day", type = "BDaySchedule", defaultValue = "new BDaySchedule()")
})
public class BDailySchedule
  extends BAbstractSchedule
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Property "days"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code days} property.
   * The days on which the events apply.
   * @see #getDays
   * @see #setDays
   */
  public static final Property days = newProperty(0, new BDateSchedule(), null);

  /**
   * Get the {@code days} property.
   * @see #days
   */
  public BAbstractSchedule getDays() { return (BAbstractSchedule)get(days); }

  /**
   * Set the {@code days} property.
   * @see #days
   */
  public void setDays(BAbstractSchedule v) { set(days, v, null); }

////////////////////////////////////////////////////////////////
// Property "day"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code day} property.
   * The events of the day.
   * @see #getDay
   */
  public static final Property day = newProperty(0, new BDaySchedule(), null);

  /**
   * Get the {@code day} property.
   * @see #day
   */
  public BDaySchedule getDay() { return (BDaySchedule)get(day); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDailySchedule.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public BDailySchedule()
  {
  }

  /** A daily schedule whose events apply on the given days. */
  public BDailySchedule(BAbstractSchedule days)
  {
    setDays(days);
  }

  /** Adds an event from start to finish with the given value to the day. */
  public void add(BTime start, BTime finish, BStatusValue value, Context cx)
  {
    getDay().add(start, finish, value, cx);
  }

  @Override
  public boolean isEffective(BAbsTime at)
  {
    return getAlwaysEffective() || (getDays().isEffective(at) && getDay().isEffective(at));
  }

  /** Described by the days it applies on. */
  @Override
  public String toString(Context cx)
  {
    return getDays().toString(cx);
  }
}
