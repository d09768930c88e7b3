// Stand-in for the host framework's javax.baja.ui.treetable.TreeTableModel (the host is not part of this repository).
package javax.baja.ui.treetable;

import javax.baja.ui.table.TableModel;

/** A table model whose rows are the nodes of a tree. */
public abstract class TreeTableModel
  extends TableModel
{
  /** The node shown in the row. */
  public abstract TreeTableNode rowToNode(int row);

  /** The subject of the row's node. */
  public Object getSubject(int row)
  {
    return rowToNode(row).getSubject();
  }
}
