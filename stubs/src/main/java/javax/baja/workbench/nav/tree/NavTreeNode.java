// Stand-in for the host framework's javax.baja.workbench.nav.tree.NavTreeNode (the host is not part of this repository).
package javax.baja.workbench.nav.tree;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BComponent;

/** A node of the nav tree: a component, its parent node and its child nodes (loaded on demand). */
public class NavTreeNode
{
  public NavTreeNode(NavTreeNode parent, BComponent component)
  {
    this.parent = parent;
    this.component = component;
  }

  public NavTreeNode getParent()
  {
    return parent;
  }

  public BComponent getComponent()
  {
    return component;
  }

  public String getText()
  {
    return component.getDisplayName(null);
  }

  /** The child nodes: one per child component, loaded the first time and on refresh. */
  public NavTreeNode[] getChildren()
  {
    if (children == null) refresh();
    return children.toArray(new NavTreeNode[0]);
  }

  /** Loads the child nodes again from the component's children. */
  public void refresh()
  {
    List<NavTreeNode> loaded = new ArrayList<>();
    for (BComponent child : component.getChildComponents())
    {
      NavTreeNode old = children == null ? null : find(child);
      loaded.add(old != null ? old : new NavTreeNode(this, child));
    }
    children = loaded;
  }

  private NavTreeNode find(BComponent child)
  {
    for (NavTreeNode node : children)
      if (node.component == child) return node;
    return null;
  }

  @Override
  public String toString()
  {
    return getText();
  }

  private final NavTreeNode parent;
  private final BComponent component;
  private List<NavTreeNode> children;
}
