// Stand-in for the host framework's javax.baja.util.BUnrestrictedFolder (the host is not part of this repository).
package javax.baja.util;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A folder that accepts any child. */
public class BUnrestrictedFolder
  extends BComponent
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BUnrestrictedFolder.class);
}
