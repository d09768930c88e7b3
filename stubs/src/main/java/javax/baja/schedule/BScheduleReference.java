// Stand-in for the host framework's javax.baja.schedule.BScheduleReference (the host is not part of this repository).
package javax.baja.schedule;

import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Stands for another schedule, usually a calendar, found by ord: effective when that schedule
 * is. It reads "Reference: " followed by the ord.
 */
@NiagaraType
@NiagaraProperty(name = "ref", type = "BOrd", defaultValue = "BOrd.NULL")
public class BScheduleReference
  extends BAbstractSchedule
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Property "ref"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code ref} property.
   * The ord of the schedule referred to.
   * @see #getRef
   * @see #setRef
   */
  public static final Property ref = newProperty(0, BOrd.NULL, null);

  /**
   * Get the {@code ref} property.
   * @see #ref
   */
  public BOrd getRef() { return (BOrd)get(ref); }

  /**
   * Set the {@code ref} property.
   * @see #ref
   */
  public void setRef(BOrd v) { set(ref, v, null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BScheduleReference.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  /** Effective when the schedule referred to is; not effective when the ord does not resolve to one. */
  @Override
  public boolean isEffective(BAbsTime at)
  {
    if (getAlwaysEffective())
    {
      return true;
    }
    if (getRef().isNull())
    {
      return false;
    }
    try
    {
      BObject target = getRef().resolve(this).get();
      return target instanceof BAbstractSchedule && ((BAbstractSchedule)target).isEffective(at);
    }
    catch (Exception unresolved)
    {
      return false;
    }
  }

  @Override
  public String toString(Context cx)
  {
    return "Reference: " + getRef();
  }
}
