// Stand-in for the host framework's javax.baja.ui.table.TableModel (the host is not part of this repository).
package javax.baja.ui.table;

import javax.baja.gx.BImage;
import javax.baja.ui.enums.BHalign;

/** The rows and columns a table shows. A model belongs to the table made with it. */
public abstract class TableModel
{
  public abstract int getRowCount();

  public abstract int getColumnCount();

  public abstract String getColumnName(int column);

  public abstract Object getValueAt(int row, int column);

  public BHalign getColumnAlignment(int column)
  {
    return BHalign.left;
  }

  /** The icon shown at the start of the row, or null. */
  public BImage getRowIcon(int row)
  {
    return null;
  }

  public boolean isColumnSortable(int column)
  {
    return false;
  }

  /** Sorts the rows by the column; models whose columns are sortable do it. */
  public void sortByColumn(int column, boolean ascending)
  {
  }

  /** The values of the column, one per row. */
  public Object[] getColumnValues(int column)
  {
    Object[] values = new Object[getRowCount()];
    for (int row = 0; row < values.length; row++) values[row] = getValueAt(row, column);
    return values;
  }

  /** The values of the row, one per column. */
  public Object[] getRowValues(int row)
  {
    Object[] values = new Object[getColumnCount()];
    for (int column = 0; column < values.length; column++) values[column] = getValueAt(row, column);
    return values;
  }

  /** The table showing this model, or null before one is made with it. */
  public BTable getTable() { return table; }

  /** The selection of the table, or null before one is made with the model. */
  public TableSelection getSelection()
  {
    return table == null ? null : table.getSelection();
  }

  /** Tells the table the rows changed, as updateTable(true). */
  public void updateTable()
  {
    updateTable(true);
  }

  /**
   * Tells the table the rows changed; when the row count may have changed, selected rows past
   * the end are dropped.
   */
  public void updateTable(boolean rowCountChanged)
  {
    if (table == null) return;
    if (rowCountChanged) table.getSelection().trim(getRowCount());
    table.relayout();
  }

  BTable table;
}
