// Stand-in for the host framework's javax.baja.workbench.mgr.BMgrTable (the host is not part of this repository).
package javax.baja.workbench.mgr;

import java.util.ArrayList;
import java.util.List;

import javax.baja.space.Mark;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;
import javax.baja.ui.BMenu;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.table.TableSelection;
import javax.baja.ui.transfer.BTransferWidget;
import javax.baja.ui.transfer.Clipboard;
import javax.baja.ui.transfer.TransferContext;
import javax.baja.ui.transfer.TransferEnvelope;
import javax.baja.workbench.component.table.BComponentTable;
import javax.baja.workbench.component.table.ComponentTableCellRenderer;
import javax.baja.workbench.component.table.ComponentTableController;
import javax.baja.workbench.component.table.ComponentTableModel;
import javax.baja.workbench.component.table.ComponentTableSubject;
import javax.baja.workbench.mgr.folder.FolderModel;

import com.tridium.workbench.transfer.TransferUtil;

/**
 * The table of a manager: a row per component the model accepts under its container, a column
 * per MgrColumn, each cell shown as its column displays it. Double clicks, popups and drops go to
 * the manager's controller, and a change of the selection updates the controller's commands.
 * Copy, cut, paste and duplicate go through the clipboard.
 */
public class BMgrTable
  extends BComponentTable
  implements BTransferWidget
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BMgrTable.class);

  public BMgrTable(MgrModel model)
  {
    super(new ComponentTableModel(toColumns(model.getColumns())), new MgrTableController(), new MgrTableSelection());
    this.model = model;
    setCellRenderer(new MgrCellRenderer());
  }

  /** Shows a cell as its column displays the row's value (MgrColumn.toDisplayString). */
  private static class MgrCellRenderer
    extends ComponentTableCellRenderer
  {
    @Override
    public String getCellText(Cell cell)
    {
      BMgrTable table = (BMgrTable)getTable();
      return table.columnIndexToMgrColumn(cell.column).toDisplayString(table.getComponentAt(cell.row), cell.value, table.getManager().getCurrentContext());
    }
  }

  private static ComponentTableModel.Column[] toColumns(MgrColumn[] mgrColumns)
  {
    ComponentTableModel.Column[] columns = new ComponentTableModel.Column[mgrColumns.length];
    for (int i = 0; i < mgrColumns.length; ++i)
    {
      MgrColumn mgrColumn = mgrColumns[i];
      columns[i] = new ComponentTableModel.Column()
      {
        @Override
        public String getName()
        {
          return mgrColumn.getDisplayName();
        }

        @Override
        public Object getValue(BComponent component)
        {
          return mgrColumn.get(component);
        }
      };
    }
    return columns;
  }

  public BAbstractManager getManager()
  {
    return model.getManager();
  }

  public BComponent getComponentAt(int row)
  {
    return getComponentModel().getComponentAt(row);
  }

  public MgrColumn columnIndexToMgrColumn(int column)
  {
    return model.getColumns()[column];
  }

  /** The component the rows are under; pastes go to it. */
  public void setContainer(BComponent container)
  {
    this.container = container;
  }

  public BComponent getContainer()
  {
    return container;
  }

  /**
   * Loads the rows again: the children of the model's target (all its descendants when a folder
   * model says so) that the model accepts. The manager registers for the target's events down to
   * the model's subscribe depth.
   */
  public void reload()
  {
    BComponent target = model.getTarget();
    setContainer(target);
    if (target == null) return;
    boolean deep = model instanceof FolderModel && ((FolderModel)model).isAllDescendants();
    List<BComponent> rows = new ArrayList<>();
    collect(target, deep, rows);
    getManager().registerForComponentEvents(new BComponent[] { target }, deep ? Integer.MAX_VALUE : model.getSubscribeDepth());
    getSelection().deselectAll();
    getComponentModel().setRows(rows.toArray(new BComponent[0]));
  }

  private void collect(BComponent parent, boolean deep, List<BComponent> rows)
  {
    for (BComponent child : parent.getChildComponents())
    {
      if (model.accept(child)) rows.add(child);
      if (deep) collect(child, true, rows);
    }
  }

////////////////////////////////////////////////////////////////
// Transfer
////////////////////////////////////////////////////////////////

  public boolean isCutEnabled()
  {
    return getSelection().getRows().length > 0;
  }

  public boolean isCopyEnabled()
  {
    return getSelection().getRows().length > 0;
  }

  public boolean isPasteEnabled()
  {
    return Clipboard.getDefault().getContents() != null;
  }

  public boolean isPasteSpecialEnabled()
  {
    return isPasteEnabled();
  }

  public boolean isDuplicateEnabled()
  {
    return getSelection().getRows().length > 0;
  }

  /** A mark of the selected components, or null when nothing is selected. */
  public TransferEnvelope getTransferData()
    throws Exception
  {
    BComponent[] selection = getSelectedComponents();
    if (selection.length == 0) return null;
    String[] names = new String[selection.length];
    for (int i = 0; i < selection.length; ++i)
      names[i] = selection[i].getName();
    return TransferEnvelope.make(new Mark(selection, names));
  }

  public CommandArtifact doCopy()
    throws Exception
  {
    TransferEnvelope envelope = getTransferData();
    if (envelope != null) Clipboard.getDefault().setContents(envelope);
    return null;
  }

  public CommandArtifact doCut()
    throws Exception
  {
    TransferEnvelope envelope = getTransferData();
    if (envelope == null) return null;
    ((Mark)envelope.getData(javax.baja.ui.transfer.TransferFormat.mark)).setPendingMove(true);
    Clipboard.getDefault().setContents(envelope);
    return null;
  }

  /** Inserts copies of the clipboard's components under the container. */
  public CommandArtifact doPaste()
    throws Exception
  {
    TransferEnvelope envelope = Clipboard.getDefault().getContents();
    if (envelope == null) return null;
    return TransferUtil.insert(this, makeTransferContext(null, COPY_ACTION, envelope), container, null);
  }

  /** Inserts copies of the selected components under the container. */
  public CommandArtifact doDuplicate()
    throws Exception
  {
    TransferEnvelope envelope = getTransferData();
    if (envelope == null) return null;
    return TransferUtil.insert(this, makeTransferContext(null, COPY_ACTION, envelope), container, null);
  }

  /** The context of a transfer of the envelope by the action (event is the mouse event of a drop, or null). */
  protected TransferContext makeTransferContext(BMouseEvent event, int action, TransferEnvelope envelope)
  {
    return new TransferContext(null, action, envelope);
  }

  private final MgrModel model;
  private BComponent container;

  /** Sends the table's input to the manager's controller. */
  private static class MgrTableController
    extends ComponentTableController
  {
    @Override
    protected void cellDoubleClicked(BMouseEvent event, int row, int column)
    {
      BMgrTable table = (BMgrTable)getTable();
      table.getManager().getController().cellDoubleClicked(table, event, row, column);
    }

    @Override
    public BMenu makePopup(ComponentTableSubject subject)
    {
      BMgrTable table = (BMgrTable)getTable();
      return table.getManager().getController().makePopup(table, subject, super.makePopup(subject));
    }
  }

  /** Updates the controller's commands after each change of the selection. */
  private static class MgrTableSelection
    extends TableSelection
  {
    @Override
    public void updateTable()
    {
      super.updateTable();
      BMgrTable table = (BMgrTable)getTable();
      if (table != null && table.model != null && table.getManager().getController() != null)
        table.getManager().getController().updateCommands();
    }
  }
}
