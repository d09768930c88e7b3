// Stand-in for the host framework's javax.baja.driver.ui.point.BPointManager (the host is not part of this repository).
package javax.baja.driver.ui.point;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.folder.BFolderManager;

/** The manager view of a driver's points, which may sit in folders. */
public class BPointManager
  extends BFolderManager
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPointManager.class);
}
