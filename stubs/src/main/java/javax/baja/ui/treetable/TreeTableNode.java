// Stand-in for the host framework's javax.baja.ui.treetable.TreeTableNode (the host is not part of this repository).
package javax.baja.ui.treetable;

/** A row of a tree table: a group of rows or a row for one subject. */
public class TreeTableNode
{
  public TreeTableNode(Object subject, boolean group)
  {
    this.subject = subject;
    this.group = group;
  }

  /** The object the row shows. */
  public Object getSubject() { return subject; }

  public boolean isGroup() { return group; }

  private final Object subject;
  private final boolean group;
}
