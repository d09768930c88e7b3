/*
 * Handles mouse input on the device table of BNe2LinkServiceView. A double-click opens a device's
 * info view, and presses and background releases re-run the view's enableCommands so its buttons
 * match the new selection. A right-click popup depends on how many rows are selected. The view is
 * reached by casting the model's view, so this controller only works inside BNe2LinkServiceView.
 */
package com.prirara.nE2Link.ui.services;

import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.ui.BInfo;
import com.prirara.nE2Link.ui.Ne2DeviceExtParentTableModel;

import java.util.Arrays;
import java.util.Objects;

import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.ui.BActionMenuItem;
import javax.baja.ui.BMenu;
import javax.baja.ui.BWidgetShell;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.table.BTable;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.component.table.ComponentTableController;
import javax.baja.workbench.component.table.ComponentTableSubject;
import javax.baja.workbench.nav.menu.NavMenuUtil;

public class Ne2LinkServiceTableController
  extends ComponentTableController
{
  @Override
  public Ne2DeviceExtParentTableModel getModel() {return (Ne2DeviceExtParentTableModel)super.getModel();}
  
  /**
   * Acts only when hyperlink-on-double-click is enabled. The target ord joins the extension's nav
   * ord with a view query naming BInfo's type, and it is followed only when the table sits in a
   * Workbench shell.
   */
  protected void cellDoubleClicked(BMouseEvent e, int row, int col)
  {
    if (isHyperlinkOnDoubleClick())
    {
      BComponent rowComponent = getModel().getComponentAt(row);
      // A row without a device extension gives null here and nothing is opened.
      BNe2DeviceExt usbExt = Ne2DeviceExtParentTableModel.getNe2DeviceExt(rowComponent);
      if (usbExt == null)
        return;
      BWidgetShell shell = getTable().getShell();
      BOrd targetOrd = BOrd.make(usbExt.getNavOrd(), "view:" + BInfo.TYPE.getTypeSpec().toString());
      if (shell instanceof BWbShell)
        ((BWbShell)shell).hyperlink(targetOrd);
    }
  }
  
  @Override
  protected void cellPressed(BMouseEvent e, int row, int col)
  {
    // super runs first so the selection is already updated when enableCommands reads it.
    super.cellPressed(e, row, col);
    ((BNe2LinkServiceView) getModel().getView()).enableCommands();
  }
  
  @Override
  protected void backgroundReleased(BMouseEvent e)
  {
    super.backgroundReleased(e);
    ((BNe2LinkServiceView) getModel().getView()).enableCommands();
  }
  
  public BMenu makePopup(ComponentTableSubject subject)
  {
    BTable t = getTable();
    BMenu m;
    
    // Multiple selection
    if (subject.size() > 1)
    {
      // create new menu
      m = new BMenu();

      // Uses the same connected test as enableCommands, with the same NullPointerException for
      // rows without communication settings.
      boolean anyConnected = Arrays.stream(subject.getComponents())
              .anyMatch(component -> Objects.requireNonNull(Ne2DeviceExtParentTableModel.getCommunicationSettings(component)).getStatus().getOrdinal() == 0);
      if (anyConnected) {
        m.addItemToFront("disconnectSelected", new BActionMenuItem(((BNe2LinkServiceView) getModel().getView()).disconnectSelectedCommand));
      }

      return m;
    }
    else
    {
      // With one or no selected rows, the popup is built for the active row's device extension.
      int active = subject.getActiveRow();
      BComponent comp = getModel().getComponentAt(active);
      BNe2DeviceExt usbExt = Ne2DeviceExtParentTableModel.getNe2DeviceExt(comp);
      if (usbExt != null)
      {
        // create NavTreeMenu
        m = NavMenuUtil.makeMenu(t, usbExt);
        // remove menu items we don't want
        m.removeItem("cut");
        m.removeItem("copy");
        m.removeItem("paste");
        m.removeItem("duplicate");
        m.removeItem("rename");
        return m;
      }
    }
    // Reached when the active row has no device extension, so no popup is shown.
    return null;
  }
}
