// Stand-in for the host framework's javax.baja.workbench.mgr.BLearnTable (the host is not part of this repository).
package javax.baja.workbench.mgr;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.table.TableController;
import javax.baja.ui.table.TableSelection;
import javax.baja.ui.treetable.BTreeTable;
import javax.baja.ui.treetable.TreeTableModel;
import javax.baja.ui.treetable.TreeTableNode;

/**
 * The table of a manager's learn: a row per discovered object (the learn's roots), a column per
 * learn column. Several rows can be selected.
 */
public class BLearnTable
  extends BTreeTable
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BLearnTable.class);

  public BLearnTable(MgrLearn learn)
  {
    super(new LearnModel(learn), new TableController(), new LearnSelection(learn));
    this.learn = learn;
    setMultipleSelection(true);
  }

  public MgrLearn getLearn()
  {
    return learn;
  }

  /** The discovered object shown in the row. */
  public Object getObjectAt(int row)
  {
    return getModel().getSubject(row);
  }

  /** The discovered objects of the selected rows, in row order. */
  public Object[] getSelectedObjects()
  {
    int[] rows = getSelection().getRows();
    Object[] objects = new Object[rows.length];
    for (int i = 0; i < rows.length; ++i)
      objects[i] = getObjectAt(rows[i]);
    return objects;
  }

  public MgrColumn columnIndexToMgrColumn(int column)
  {
    return learn.getColumns()[column];
  }

  /** Shows the learn's roots and columns again. */
  void reload()
  {
    getSelection().deselectAll();
    getModel().updateTable(true);
  }

  private final MgrLearn learn;

  /** Updates the manager's commands after each change of the selection. */
  private static class LearnSelection
    extends TableSelection
  {
    LearnSelection(MgrLearn learn)
    {
      this.learn = learn;
    }

    @Override
    public void updateTable()
    {
      super.updateTable();
      if (learn.getManager().getController() != null) learn.getManager().getController().updateCommands();
    }

    private final MgrLearn learn;
  }

  /** The rows of the learn table: a node per root of the learn. */
  private static class LearnModel
    extends TreeTableModel
  {
    LearnModel(MgrLearn learn)
    {
      this.learn = learn;
    }

    @Override
    public TreeTableNode rowToNode(int row)
    {
      return new TreeTableNode(learn.getRoots()[row], false);
    }

    @Override
    public int getRowCount()
    {
      return learn.getRoots().length;
    }

    @Override
    public int getColumnCount()
    {
      return learn.getColumns().length;
    }

    @Override
    public String getColumnName(int column)
    {
      return learn.getColumns()[column].getDisplayName();
    }

    @Override
    public Object getValueAt(int row, int column)
    {
      return learn.getColumns()[column].get(learn.getRoots()[row]);
    }

    private final MgrLearn learn;
  }
}
