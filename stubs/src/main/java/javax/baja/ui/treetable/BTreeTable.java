// Stand-in for the host framework's javax.baja.ui.treetable.BTreeTable (the host is not part of this repository).
package javax.baja.ui.treetable;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableController;
import javax.baja.ui.table.TableHeaderRenderer;
import javax.baja.ui.table.TableSelection;

/** A table whose rows are the nodes of a tree. */
public class BTreeTable
  extends BTable
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTreeTable.class);

  public BTreeTable(TreeTableModel model)
  {
    this(model, new TableController(), new TableSelection());
  }

  public BTreeTable(TreeTableModel model, TableController controller, TableSelection selection)
  {
    super(model, controller, selection, new TableHeaderRenderer(), new TreeTableCellRenderer());
  }

  @Override
  public TreeTableModel getModel()
  {
    return (TreeTableModel)super.getModel();
  }
}
