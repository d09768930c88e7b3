// Stand-in for the host framework's javax.baja.workbench.sidebar.BIWbSideBar (the host is not part of this repository).
package javax.baja.workbench.sidebar;

import javax.baja.sys.BInterface;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A side bar of the workbench shell (nav tree, palette...). */
public interface BIWbSideBar
  extends BInterface
{
  Type TYPE = Sys.loadType(BIWbSideBar.class);
}
