// Stand-in for the host framework's javax.baja.workbench.component.table.ComponentTableCellRenderer (the host is not part of this repository).
package javax.baja.workbench.component.table;

import javax.baja.ui.table.TableCellRenderer;

/** The cell renderer of a component table. */
public class ComponentTableCellRenderer
  extends TableCellRenderer
{
  public BComponentTable getComponentTable()
  {
    return (BComponentTable)getTable();
  }
}
