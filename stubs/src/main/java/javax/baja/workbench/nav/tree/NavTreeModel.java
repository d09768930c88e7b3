// Stand-in for the host framework's javax.baja.workbench.nav.tree.NavTreeModel (the host is not part of this repository).
package javax.baja.workbench.nav.tree;

import java.util.ArrayList;
import java.util.List;

import javax.baja.naming.BOrd;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;

/** The nodes of the nav tree, from a root component down. */
public class NavTreeModel
{
  public NavTreeModel(BComponent root)
  {
    this.root = new NavTreeNode(null, root);
  }

  public NavTreeNode getRoot()
  {
    return root;
  }

  /** The node of the component the ord resolves to, or null when it is not under the root. */
  public NavTreeNode lookup(BOrd ord)
  {
    BObject target;
    try
    {
      target = ord.get(root.getComponent());
    }
    catch (Exception e)
    {
      return null;
    }
    if (!(target instanceof BComponent)) return null;
    List<BComponent> path = new ArrayList<>();
    for (BComplex c = (BComponent)target; c != null && c != root.getComponent(); c = c.getParent())
    {
      if (!(c instanceof BComponent)) return null;
      path.add(0, (BComponent)c);
    }
    NavTreeNode node = root;
    for (BComponent component : path)
    {
      NavTreeNode next = null;
      for (NavTreeNode child : node.getChildren())
        if (child.getComponent() == component) next = child;
      if (next == null) return null;
      node = next;
    }
    return node;
  }

  private final NavTreeNode root;
}
