// Stand-in for the host framework's javax.baja.schedule.BControlSchedule (the host is not part of this repository).
package javax.baja.schedule;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BFacets;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A schedule that drives a value: its child schedules carry the events and their values, the
 * default output is the value outside any event, and the facets say how values are shown.
 */
@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(name = "facets", type = "BFacets", defaultValue = "BFacets.NULL"),
  @NiagaraProperty(name = "defaultOutput", type = "BStatusValue", defaultValue = "new BStatusNumeric()")
})
public class BControlSchedule
  extends BAbstractSchedule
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
// Property "defaultOutput"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code defaultOutput} property.
   * The output when no event is effective.
   * @see #getDefaultOutput
   * @see #setDefaultOutput
   */
  public static final Property defaultOutput = newProperty(0, new BStatusNumeric(), null);

  /**
   * Get the {@code defaultOutput} property.
   * @see #defaultOutput
   */
  public BStatusValue getDefaultOutput() { return (BStatusValue)get(defaultOutput); }

  /**
   * Set the {@code defaultOutput} property.
   * @see #defaultOutput
   */
  public void setDefaultOutput(BStatusValue v) { set(defaultOutput, v, null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BControlSchedule.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  /** Effective while one of its child schedules is. */
  @Override
  public boolean isEffective(BAbsTime at)
  {
    if (getAlwaysEffective())
    {
      return true;
    }
    for (BAbstractSchedule schedule : getChildren(BAbstractSchedule.class))
    {
      if (schedule.isEffective(at))
      {
        return true;
      }
    }
    return false;
  }
}
