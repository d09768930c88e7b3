// Stand-in for the host framework's javax.baja.status.BStatusBoolean (the host is not part of this repository).
package javax.baja.status;

import javax.baja.sys.BBoolean;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A boolean point value with its status. */
public class BStatusBoolean
  extends BStatusValue
{
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Property "value"

  /**
   * Slot for the {@code value} property.
   * @see #getValue
   * @see #setValue
   */
  public static final Property value = newProperty(0, false, null);

  /**
   * Get the {@code value} property.
   * @see #value
   */
  public boolean getValue() { return getBoolean(value); }

  /**
   * Set the {@code value} property.
   * @see #value
   */
  public void setValue(boolean v) { setBoolean(value, v, null); }

  //endregion Property "value"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStatusBoolean.class);

  //endregion Type

  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public BStatusBoolean()
  {
  }

  public BStatusBoolean(boolean value)
  {
    setValue(value);
  }

  public BStatusBoolean(boolean value, BStatus status)
  {
    super(status);
    setValue(value);
  }

  public boolean getBoolean()
  {
    return getValue();
  }

  @Override
  public Property getValueProperty()
  {
    return value;
  }

  @Override
  public BValue getValueValue()
  {
    return BBoolean.make(getValue());
  }
}
