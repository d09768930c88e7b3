// Stand-in for the host framework's javax.baja.util.BServiceContainer (the host is not part of this repository).
package javax.baja.util;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** The station's Services folder, which holds the services. */
public class BServiceContainer
  extends BComponent
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BServiceContainer.class);
}
