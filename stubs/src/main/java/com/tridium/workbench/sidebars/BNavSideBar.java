// Stand-in for the host framework's com.tridium.workbench.sidebars.BNavSideBar (the host is not part of this repository).
package com.tridium.workbench.sidebars;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.workbench.nav.tree.BNavTree;
import javax.baja.workbench.sidebar.BIWbSideBar;

/** The side bar that shows the nav tree. */
public class BNavSideBar
  extends BWidget
  implements BIWbSideBar
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNavSideBar.class);

  public BNavSideBar()
  {
    this(null);
  }

  public BNavSideBar(BComponent root)
  {
    add("tree", root == null ? new BNavTree() : new BNavTree(root));
  }

  public BNavTree getTree()
  {
    return (BNavTree)get("tree");
  }
}
