// Stand-in for the host framework's com.tridium.ui.fx.menu.BFxMenuBar (the host is not part of this repository).
package com.tridium.ui.fx.menu;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.ui.menu.BIMenu;

/** A shell's menu bar; its menus are its children, named like "file" or "help". */
public class BFxMenuBar
  extends BWidget
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFxMenuBar.class);

  /** The menu of the given name, or null. */
  public BIMenu getMenu(String name)
  {
    Object value = get(name);
    return value instanceof BIMenu ? (BIMenu)value : null;
  }
}
