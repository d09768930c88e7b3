// Stand-in for the host framework's javax.baja.schedule.BCalendarSchedule (the host is not part of this repository).
package javax.baja.schedule;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BFacets;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A calendar: a union of date schedules (its children) that picks special days, such as
 * holidays, for other schedules to refer to.
 */
@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(name = "facets", type = "BFacets", defaultValue = "BFacets.NULL"),
  @NiagaraProperty(name = "nextTime", type = "BAbsTime", defaultValue = "BAbsTime.NULL", flags = Flags.READONLY)
})
public class BCalendarSchedule
  extends BCompositeSchedule
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Property "facets"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code facets} property.
   * @see #getFacets
   * @see #setFacets
   */
  public static final Property facets = newProperty(0, BFacets.NULL, null);

  /**
   * Get the {@code facets} property.
   * @see #facets
   */
  public BFacets getFacets() { return (BFacets)get(facets); }

  /**
   * Set the {@code facets} property.
   * @see #facets
   */
  public void setFacets(BFacets v) { set(facets, v, null); }

////////////////////////////////////////////////////////////////
// Property "nextTime"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code nextTime} property.
   * The next time the calendar changes, NULL when unknown.
   * @see #getNextTime
   */
  public static final Property nextTime = newProperty(Flags.READONLY, BAbsTime.NULL, null);

  /**
   * Get the {@code nextTime} property.
   * @see #nextTime
   */
  public BAbsTime getNextTime() { return (BAbsTime)get(nextTime); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BCalendarSchedule.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
}
