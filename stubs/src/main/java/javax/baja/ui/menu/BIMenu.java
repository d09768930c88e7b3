// Stand-in for the host framework's javax.baja.ui.menu.BIMenu (the host is not part of this repository).
package javax.baja.ui.menu;

import javax.baja.sys.BInterface;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A menu: a list of menu items. */
public interface BIMenu
  extends BInterface
{
  BIMenuItem[] getMenuItems();

  Type TYPE = Sys.loadType(BIMenu.class);
}
