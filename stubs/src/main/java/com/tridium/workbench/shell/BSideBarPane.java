// Stand-in for the host framework's com.tridium.workbench.shell.BSideBarPane (the host is not part of this repository).
package com.tridium.workbench.shell;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.workbench.sidebar.BIWbSideBar;

/** The pane at the side of the shell that holds its side bars as children. */
public class BSideBarPane
  extends BWidget
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSideBarPane.class);

  /** The side bars, in order. */
  public BIWbSideBar[] list()
  {
    List<BIWbSideBar> sideBars = new ArrayList<>();
    for (BWidget kid : getChildWidgets())
      if (kid instanceof BIWbSideBar) sideBars.add((BIWbSideBar)kid);
    return sideBars.toArray(new BIWbSideBar[0]);
  }
}
