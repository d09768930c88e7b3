// Stand-in for the host framework's javax.baja.ui.treetable.TreeTableCellRenderer (the host is not part of this repository).
package javax.baja.ui.treetable;

import javax.baja.ui.table.TableCellRenderer;

/** A cell renderer of a tree table. */
public class TreeTableCellRenderer
  extends TableCellRenderer
{
  /** The model of the tree table being rendered. */
  public TreeTableModel getTreeTableModel()
  {
    return (TreeTableModel)getModel();
  }
}
