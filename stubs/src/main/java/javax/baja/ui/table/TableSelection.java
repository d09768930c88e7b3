// Stand-in for the host framework's javax.baja.ui.table.TableSelection (the host is not part of this repository).
package javax.baja.ui.table;

import java.util.TreeSet;

/**
 * The selected rows of a table. After each change updateTable() is called, which fires the
 * table's selectionModified.
 */
public class TableSelection
{
  public BTable getTable() { return table; }

  public TableModel getModel() { return table == null ? null : table.getModel(); }

  public boolean isSelected(int row)
  {
    synchronized (this) { return rows.contains(row); }
  }

  /** The first selected row, or -1. */
  public int getRow()
  {
    synchronized (this) { return rows.isEmpty() ? -1 : rows.first(); }
  }

  /** The selected rows in ascending order. */
  public int[] getRows()
  {
    synchronized (this) { return rows.stream().mapToInt(Integer::intValue).toArray(); }
  }

  /** Adds the row to the selection; a table without multiple selection keeps only it. */
  public void select(int row)
  {
    select(row, false);
  }

  /** Selects the row; when exclusive, or when the table allows one row only, it is the only one. */
  public void select(int row, boolean exclusive)
  {
    synchronized (this)
    {
      if (exclusive || table == null || !table.isMultipleSelection()) rows.clear();
      rows.add(row);
    }
    updateTable();
  }

  public void deselect(int row)
  {
    synchronized (this) { rows.remove(row); }
    updateTable();
  }

  public void deselectAll()
  {
    synchronized (this) { rows.clear(); }
    updateTable();
  }

  /** Called after the selection changed: fires the table's selectionModified. */
  public void updateTable()
  {
    if (table != null) table.selectionChanged();
  }

  /** Drops rows past the end of the model, without an event. */
  void trim(int rowCount)
  {
    synchronized (this) { rows.removeIf(row -> row >= rowCount); }
  }

  BTable table;
  private final TreeSet<Integer> rows = new TreeSet<>();
}
