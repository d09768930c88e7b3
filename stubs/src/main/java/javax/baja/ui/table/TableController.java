// Stand-in for the host framework's javax.baja.ui.table.TableController (the host is not part of this repository).
package javax.baja.ui.table;

import javax.baja.ui.event.BMouseEvent;

/**
 * Handles the user's input on a table's cells. By default pressing a cell selects its row;
 * subclasses act on double clicks and popups.
 */
public class TableController
{
  public BTable getTable() { return table; }

  public TableModel getModel() { return table == null ? null : table.getModel(); }

  public TableSelection getSelection() { return table == null ? null : table.getSelection(); }

  /** Selects the pressed row (alone unless the table allows multiple selection). */
  protected void cellPressed(BMouseEvent event, int row, int column)
  {
    getSelection().select(row);
  }

  /** The mouse entered the cell. */
  protected void cellEntered(BMouseEvent event, int row, int column)
  {
  }

  protected void cellDoubleClicked(BMouseEvent event, int row, int column)
  {
  }

  /** The user asked for the popup menu of a cell. */
  protected void cellPopup(BMouseEvent event, int row, int column)
  {
  }

  /** The mouse button was released over the table's empty area. */
  protected void backgroundReleased(BMouseEvent event)
  {
  }

  /** The user asked for the popup menu of the table's empty area. */
  protected void backgroundPopup(BMouseEvent event)
  {
  }

  BTable table;
}
