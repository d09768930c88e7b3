// Stand-in for the host framework's javax.baja.ui.table.TableHeaderRenderer (the host is not part of this repository).
package javax.baja.ui.table;

/** Decides how a table's column headers look. */
public class TableHeaderRenderer
{
  public BTable getTable() { return table; }

  BTable table;
}
