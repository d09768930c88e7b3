// Stand-in for the host framework's javax.baja.status.BStatusValue (the host is not part of this repository).
package javax.baja.status;

import javax.baja.sys.BComplex;
import javax.baja.sys.BFacets;
import javax.baja.sys.BStruct;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A point value together with its status; subclasses add the "value" property. */
public abstract class BStatusValue
  extends BStruct
{
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Property "status"

  /**
   * Slot for the {@code status} property.
   * @see #getStatus
   * @see #setStatus
   */
  public static final Property status = newProperty(0, BStatus.ok, null);

  /**
   * Get the {@code status} property.
   * @see #status
   */
  public BStatus getStatus() { return (BStatus)get(status); }

  /**
   * Set the {@code status} property.
   * @see #status
   */
  public void setStatus(BStatus v) { set(status, v, null); }

  //endregion Property "status"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStatusValue.class);

  //endregion Type

  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public BStatusValue()
  {
  }

  public BStatusValue(BStatus status)
  {
    setStatus(status);
  }

  /** The "value" property of the subclass. */
  public abstract Property getValueProperty();

  /** The value as a host object. */
  public abstract BValue getValueValue();

  public void setValueValue(BValue value)
  {
    set(getValueProperty(), value, null);
  }

  /** The facets of the slot this value sits in, or {@code BFacets.NULL} when it has no parent. */
  public BFacets getStatusValueFacets()
  {
    BComplex parent = getParent();
    if (parent == null)
    {
      return BFacets.NULL;
    }
    return parent.getSlotFacets(getPropertyInParent());
  }

  /** The value alone, formatted with the context's facets. */
  public String valueToString(Context context)
  {
    return getValueValue().toString(context);
  }

  /** The value followed by the status, e.g. "21.5 {ok}". */
  @Override
  public String toString(Context context)
  {
    return valueToString(context) + " {" + getStatus().encodeToString() + "}";
  }
}
