// Stand-in for the host framework's javax.baja.util.BDataSet (the host is not part of this repository).
package javax.baja.util;

import javax.baja.sys.BStruct;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A set of data values kept as one property. */
public class BDataSet
  extends BStruct
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDataSet.class);
}
