// Stand-in for the host framework's javax.baja.workbench.component.table.ComponentTableController (the host is not part of this repository).
package javax.baja.workbench.component.table;

import javax.baja.sys.BComponent;
import javax.baja.ui.BMenu;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.table.TableController;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.nav.menu.NavMenuUtil;

/**
 * The controller of a component table: a double click hyperlinks to the row's component, a popup
 * shows the menu makePopup makes for the selected rows.
 */
public class ComponentTableController
  extends TableController
{
  @Override
  public ComponentTableModel getModel()
  {
    return (ComponentTableModel)super.getModel();
  }

  public boolean isHyperlinkOnDoubleClick()
  {
    return true;
  }

  @Override
  protected void cellDoubleClicked(BMouseEvent event, int row, int column)
  {
    if (!isHyperlinkOnDoubleClick()) return;
    if (getTable().getShell() instanceof BWbShell)
      ((BWbShell)getTable().getShell()).hyperlink(getModel().getComponentAt(row).getNavOrd());
  }

  /** Opens the popup of the selection (the pressed row is selected first when it is not). */
  @Override
  protected void cellPopup(BMouseEvent event, int row, int column)
  {
    if (!getSelection().isSelected(row)) getSelection().select(row, true);
    BMenu menu = makePopup(makeSubject(row));
    if (menu != null) menu.open(getTable(), event.getX(), event.getY());
  }

  /** Called when the mouse is released over the table's empty area; it clears the selection. */
  protected void backgroundReleased(BMouseEvent event)
  {
    getSelection().deselectAll();
  }

  /** The popup of the subject rows: the nav menu of the row the popup was asked for. */
  public BMenu makePopup(ComponentTableSubject subject)
  {
    if (subject.getActiveRow() < 0) return null;
    return NavMenuUtil.makeMenu(getTable(), getModel().getComponentAt(subject.getActiveRow()));
  }

  protected ComponentTableSubject makeSubject(int activeRow)
  {
    int[] rows = getSelection().getRows();
    BComponent[] components = new BComponent[rows.length];
    for (int i = 0; i < rows.length; ++i)
      components[i] = getModel().getComponentAt(rows[i]);
    return new ComponentTableSubject(components, activeRow);
  }
}
