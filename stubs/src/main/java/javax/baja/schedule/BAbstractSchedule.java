// Stand-in for the host framework's javax.baja.schedule.BAbstractSchedule (the host is not part of this repository).
package javax.baja.schedule;

import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Base of every schedule: something that is effective or not at a given time. Schedules nest;
 * the outermost schedule of a tree is its root schedule.
 */
@NiagaraType
@NiagaraProperty(name = "alwaysEffective", type = "boolean", defaultValue = "false")
public abstract class BAbstractSchedule
  extends BComponent
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Property "alwaysEffective"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code alwaysEffective} property.
   * When true the schedule is effective at any time, whatever else it holds.
   * @see #getAlwaysEffective
   * @see #setAlwaysEffective
   */
  public static final Property alwaysEffective = newProperty(0, false, null);

  /**
   * Get the {@code alwaysEffective} property.
   * @see #alwaysEffective
   */
  public boolean getAlwaysEffective() { return getBoolean(alwaysEffective); }

  /**
   * Set the {@code alwaysEffective} property.
   * @see #alwaysEffective
   */
  public void setAlwaysEffective(boolean v) { setBoolean(alwaysEffective, v, null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAbstractSchedule.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  /** True when the schedule is effective at the given time. */
  public abstract boolean isEffective(BAbsTime at);

  /**
   * The start of the first day after the given time on which the schedule is effective when it
   * is not effective at that time, or not effective when it is; null when that does not happen
   * within the next four years. Days are compared at midnight.
   */
  public BAbsTime nextEvent(BAbsTime after)
  {
    boolean effective = isEffective(after);
    BAbsTime day = BAbsTime.make(after.getYear(), after.getMonth(), after.getDay(), 0, 0, 0, 0, after.getTimeZone());
    for (int i = 0; i < SEARCH_DAYS; i++)
    {
      day = day.nextDay();
      if (isEffective(day) != effective)
      {
        return day;
      }
    }
    return null;
  }

  /** The outermost schedule among this schedule and the schedules it is nested in. */
  public BAbstractSchedule getRootSchedule()
  {
    BAbstractSchedule root = this;
    BComplex parent = getParent();
    while (parent instanceof BAbstractSchedule)
    {
      root = (BAbstractSchedule)parent;
      parent = parent.getParent();
    }
    return root;
  }

  private static final int SEARCH_DAYS = 4 * 366;
}
