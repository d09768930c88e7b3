// Stand-in for the host framework's javax.baja.ui.menu.BIMenuItem (the host is not part of this repository).
package javax.baja.ui.menu;

import javax.baja.sys.BInterface;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.Command;

/** An entry of a menu. */
public interface BIMenuItem
  extends BInterface
{
  /** The command the item runs, or null. */
  Command getCommand();

  String getText();

  Type TYPE = Sys.loadType(BIMenuItem.class);
}
