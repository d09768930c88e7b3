// Stand-in for the host framework's javax.baja.workbench.component.table.BComponentTable (the host is not part of this repository).
package javax.baja.workbench.component.table;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableSelection;

/** A table of components, with several rows selectable. */
public class BComponentTable
  extends BTable
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BComponentTable.class);

  public BComponentTable()
  {
    this(new ComponentTableModel(new ComponentTableModel.Column[0]));
  }

  public BComponentTable(ComponentTableModel model)
  {
    this(model, new ComponentTableController(), new TableSelection());
  }

  protected BComponentTable(ComponentTableModel model, ComponentTableController controller, TableSelection selection)
  {
    super(model, controller, selection);
    setMultipleSelection(true);
    setCellRenderer(new ComponentTableCellRenderer());
  }

  public ComponentTableModel getComponentModel()
  {
    return (ComponentTableModel)getModel();
  }

  /** The components of the selected rows, in row order. */
  public BComponent[] getSelectedComponents()
  {
    int[] rows = getSelection().getRows();
    BComponent[] components = new BComponent[rows.length];
    for (int i = 0; i < rows.length; ++i)
      components[i] = getComponentModel().getComponentAt(rows[i]);
    return components;
  }

  /** The component of the first selected row, or null. */
  public BComponent getSelectedComponent()
  {
    int row = getSelection().getRow();
    return row < 0 ? null : getComponentModel().getComponentAt(row);
  }
}
