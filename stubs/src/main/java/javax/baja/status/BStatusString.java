// Stand-in for the host framework's javax.baja.status.BStatusString (the host is not part of this repository).
package javax.baja.status;

import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A string point value with its status. */
public class BStatusString
  extends BStatusValue
{
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Property "value"

  /**
   * Slot for the {@code value} property.
   * @see #getValue
   * @see #setValue
   */
  public static final Property value = newProperty(0, "", null);

  /**
   * Get the {@code value} property.
   * @see #value
   */
  public String getValue() { return getString(value); }

  /**
   * Set the {@code value} property.
   * @see #value
   */
  public void setValue(String v) { setString(value, v, null); }

  //endregion Property "value"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStatusString.class);

  //endregion Type

  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public BStatusString()
  {
  }

  public BStatusString(String value)
  {
    setValue(value);
  }

  public BStatusString(String value, BStatus status)
  {
    super(status);
    setValue(value);
  }

  @Override
  public Property getValueProperty()
  {
    return value;
  }

  @Override
  public BValue getValueValue()
  {
    return BString.make(getValue());
  }
}
