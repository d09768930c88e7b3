// Stand-in for the host framework's javax.baja.ui.table.BTable (the host is not part of this repository).
package javax.baja.ui.table;

import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.event.BWidgetEvent;

/**
 * A table showing a table model, with a selection, a controller for the user's input and
 * renderers. Each change of the selection fires selectionModified. A headless shell clicks
 * cells with clickCell and popupCell.
 */
public class BTable
  extends BWidget
{
  public static final Topic selectionModified = newTopic(0, null);
  public void fireSelectionModified(BWidgetEvent event) { fire(selectionModified, event, null); }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTable.class);

  public BTable(TableModel model)
  {
    this(model, new TableController(), new TableSelection());
  }

  public BTable(TableModel model, TableController controller, TableSelection selection)
  {
    this(model, controller, selection, new TableHeaderRenderer(), new TableCellRenderer());
  }

  public BTable(TableModel model, TableController controller, TableSelection selection,
                TableHeaderRenderer headerRenderer, TableCellRenderer cellRenderer)
  {
    setModel(model);
    this.selection = selection;
    selection.table = this;
    setController(controller);
    this.headerRenderer = headerRenderer;
    headerRenderer.table = this;
    setCellRenderer(cellRenderer);
  }

  public TableModel getModel() { return model; }

  /** Shows another model; the selection is cleared. */
  public void setModel(TableModel model)
  {
    this.model = model;
    model.table = this;
    if (selection != null) selection.trim(0);
  }

  public TableSelection getSelection() { return selection; }

  public TableController getController() { return controller; }

  public void setController(TableController controller)
  {
    this.controller = controller;
    controller.table = this;
  }

  public TableCellRenderer getCellRenderer() { return cellRenderer; }

  public void setCellRenderer(TableCellRenderer renderer)
  {
    cellRenderer = renderer;
    renderer.table = this;
  }

  public boolean isMultipleSelection() { return multipleSelection; }
  public void setMultipleSelection(boolean multiple) { multipleSelection = multiple; }

  public void setHeaderVisible(boolean visible) { headerVisible = visible; }
  public void setHgridVisible(boolean visible) { hgridVisible = visible; }

  /** Scrolls the row into view; without a screen every row is in view. */
  public void ensureRowIsVisible(int row)
  {
  }

  /** Sizes the columns to the table's width; without a screen there is nothing to size. */
  public void sizeColumnsToFit()
  {
  }

  /** Clicks a cell: one click presses it, two double click it. */
  public void clickCell(int row, int column, int clickCount)
  {
    BMouseEvent event = new BMouseEvent(501, this, 0, 0, true, false);
    controller.cellPressed(event, row, column);
    if (clickCount >= 2) controller.cellDoubleClicked(event, row, column);
  }

  /** Asks for the popup menu of a cell, or of the empty area when row is -1. */
  public void popupCell(int row, int column)
  {
    BMouseEvent event = new BMouseEvent(501, this, 0, 0, false, true);
    if (row < 0) controller.backgroundPopup(event);
    else controller.cellPopup(event, row, column);
  }

  void selectionChanged()
  {
    repaint();
    fireSelectionModified(new BWidgetEvent(BWidgetEvent.MODIFIED, this));
  }

  private TableModel model;
  private TableSelection selection;
  private TableController controller;
  private TableHeaderRenderer headerRenderer;
  private TableCellRenderer cellRenderer;
  private boolean multipleSelection;
  /**
   * Unread: nothing is painted here, unlike the real table, which draws its header and grid lines
   * by these.
   */
  private boolean headerVisible = true;
  private boolean hgridVisible = true;
}
