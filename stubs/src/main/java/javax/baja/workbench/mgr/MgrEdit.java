// Stand-in for the host framework's javax.baja.workbench.mgr.MgrEdit (the host is not part of this repository).
package javax.baja.workbench.mgr;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.pane.BGridPane;
import javax.baja.workbench.BWbEditor;

/**
 * An edit of manager rows. invoke shows a dialog with an editor per editable column (loaded from
 * the rows' cells); on OK the editors' values go into the cells, new components are added under
 * the model's target (and the table shows them) and each column saves its cell to the row's
 * component.
 */
public class MgrEdit
{
  public MgrEdit(BAbstractManager manager, String title)
  {
    this.manager = manager;
    this.title = title;
  }

  public BAbstractManager getManager()
  {
    return manager;
  }

  /** Adds an edit row for an existing component. */
  public void addRow(BComponent component)
    throws Exception
  {
    addRow(new MgrEditRow(component, null, new MgrTypeInfo[] { MgrTypeInfo.make(component.getType()) }));
  }

  public void addRow(MgrEditRow row)
    throws Exception
  {
    row.bind(this);
    rows.add(row);
  }

  public MgrEditRow[] getRows()
  {
    return rows.toArray(new MgrEditRow[0]);
  }

  public void setSelectAll(boolean selectAll)
  {
    this.selectAll = selectAll;
  }

  public boolean isSelectAll()
  {
    return selectAll;
  }

  /** Shows the edit dialog and applies the edit on OK. Returns no undo artifact. */
  public CommandArtifact invoke(Context cx)
    throws Exception
  {
    if (rows.isEmpty()) return null;
    MgrEditRow[] editRows = getRows();
    MgrColumn[] columns = manager.getModel().getColumns();
    BWbEditor[] editors = new BWbEditor[columns.length];
    BGridPane pane = new BGridPane(2);
    for (int i = 0; i < columns.length; ++i)
    {
      if (!columns[i].isEditable()) continue;
      // Names are unique, so they are edited one row at a time.
      if (editRows.length > 1 && columns[i] instanceof MgrColumn.Name) continue;
      editors[i] = columns[i].toEditor(editRows, i, null);
      if (editors[i] == null) continue;
      pane.add(null, new BLabel(columns[i].getDisplayName()));
      pane.add(null, editors[i]);
    }
    if (BDialog.open(manager, title, pane, BDialog.OK | BDialog.CANCEL) != BDialog.OK) return null;
    for (int i = 0; i < columns.length; ++i)
      if (editors[i] != null) columns[i].fromEditor(editRows, i, editors[i]);
    apply(editRows, columns, cx);
    return null;
  }

  private void apply(MgrEditRow[] editRows, MgrColumn[] columns, Context cx)
    throws Exception
  {
    BComponent parent = manager.getModel().getTarget();
    boolean added = false;
    for (MgrEditRow row : editRows)
    {
      BComponent target = row.getTarget();
      boolean isNew = target.getParent() == null;
      for (MgrColumn column : columns)
        if (column instanceof MgrColumn.Name && row.getCell(column) != null) row.setName(row.getCell(column).toString());
      if (isNew) parent.add(uniqueName(parent, row.getName()), target, cx);
      added |= isNew;
      for (MgrColumn column : columns)
      {
        if (isNew && column instanceof MgrColumn.Name) continue;
        if (column.isEditable()) column.save(row, row.getCell(column), cx);
      }
    }
    if (added) manager.getModel().getTable().reload();
  }

  /** The name, or the name with the first free number after it. */
  private static String uniqueName(BComplex parent, String name)
  {
    if (parent.getProperty(name) == null) return name;
    int n = 1;
    while (parent.getProperty(name + n) != null) ++n;
    return name + n;
  }

  private final BAbstractManager manager;
  private final String title;
  private final List<MgrEditRow> rows = new ArrayList<>();
  private boolean selectAll;
}
