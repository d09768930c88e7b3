// Stand-in for the host framework's javax.baja.status.BStatusNumeric (the host is not part of this repository).
package javax.baja.status;

import javax.baja.sys.BDouble;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A numeric point value with its status. */
public class BStatusNumeric
  extends BStatusValue
{
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Property "value"

  /**
   * Slot for the {@code value} property.
   * @see #getValue
   * @see #setValue
   */
  public static final Property value = newProperty(0, 0.0, null);

  /**
   * Get the {@code value} property.
   * @see #value
   */
  public double getValue() { return getDouble(value); }

  /**
   * Set the {@code value} property.
   * @see #value
   */
  public void setValue(double v) { setDouble(value, v, null); }

  //endregion Property "value"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStatusNumeric.class);

  //endregion Type

  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public BStatusNumeric()
  {
  }

  public BStatusNumeric(double value)
  {
    setValue(value);
  }

  public BStatusNumeric(double value, BStatus status)
  {
    super(status);
    setValue(value);
  }

  public double getNumeric()
  {
    return getValue();
  }

  /** Found by name, so a subclass that declares its own "value" property gets that one. */
  @Override
  public Property getValueProperty()
  {
    return getProperty("value");
  }

  @Override
  public BValue getValueValue()
  {
    return BDouble.make(getValue());
  }
}
