// Stand-in for the host framework's javax.baja.util.BConverter (the host is not part of this repository).
package javax.baja.util;

import javax.baja.sys.BObject;
import javax.baja.sys.BStruct;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** Converts a value of one type into a value of another, as a conversion link does. */
public abstract class BConverter
  extends BStruct
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BConverter.class);

  /**
   * @param from the value to convert
   * @param to a value of the target type
   * @return the converted value
   */
  public abstract BObject convert(BObject from, BObject to, Context context);

  public BObject convert(BObject from, BObject to)
  {
    return convert(from, to, null);
  }
}
