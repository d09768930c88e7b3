// Stand-in for the host framework's javax.baja.status.BStatusEnum (the host is not part of this repository).
package javax.baja.status;

import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnum;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** An enum point value with its status. */
public class BStatusEnum
  extends BStatusValue
{
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Property "value"

  /**
   * Slot for the {@code value} property.
   * @see #getValue
   * @see #setValue
   */
  public static final Property value = newProperty(0, BDynamicEnum.DEFAULT, null);

  /**
   * Get the {@code value} property.
   * @see #value
   */
  public BEnum getValue() { return (BEnum)get(value); }

  /**
   * Set the {@code value} property.
   * @see #value
   */
  public void setValue(BEnum v) { set(value, v, null); }

  //endregion Property "value"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStatusEnum.class);

  //endregion Type

  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public BStatusEnum()
  {
  }

  public BStatusEnum(BEnum value)
  {
    setValue(value);
  }

  public BStatusEnum(BEnum value, BStatus status)
  {
    super(status);
    setValue(value);
  }

  public BEnum getEnum()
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
    return getValue();
  }
}
