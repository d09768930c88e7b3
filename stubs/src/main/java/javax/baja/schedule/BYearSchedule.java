// Stand-in for the host framework's javax.baja.schedule.BYearSchedule (the host is not part of this repository).
package javax.baja.schedule;

import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** Effective in one year, or in every year when always effective. */
@NiagaraType
@NiagaraProperty(name = "year", type = "int", defaultValue = "0")
public class BYearSchedule
  extends BAbstractSchedule
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Property "year"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code year} property.
   * @see #getYear
   * @see #setYear
   */
  public static final Property year = newProperty(0, 0, null);

  /**
   * Get the {@code year} property.
   * @see #year
   */
  public int getYear() { return getInt(year); }

  /**
   * Set the {@code year} property.
   * @see #year
   */
  public void setYear(int v) { setInt(year, v, null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BYearSchedule.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  @Override
  public boolean isEffective(BAbsTime at)
  {
    return getAlwaysEffective() || at.getYear() == getYear();
  }
}
