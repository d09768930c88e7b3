// Stand-in for the host framework's javax.baja.workbench.nav.tree.BNavTree (the host is not part of this repository).
package javax.baja.workbench.nav.tree;

import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

/** The tree of the station's components in the nav side bar, with one selected node. */
public class BNavTree
  extends BWidget
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNavTree.class);

  public BNavTree()
  {
    model = null;
  }

  public BNavTree(BComponent root)
  {
    model = new NavTreeModel(root);
  }

  public NavTreeModel getModel()
  {
    return model;
  }

  /** The object of the selected node, or null. */
  public BObject getSelectedObject()
  {
    return selected == null ? null : selected.getComponent();
  }

  public void setSelectedNode(NavTreeNode node)
  {
    selected = node;
  }

  private final NavTreeModel model;
  private NavTreeNode selected;
}
