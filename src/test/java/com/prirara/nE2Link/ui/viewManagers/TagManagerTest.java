package com.prirara.nE2Link.ui.viewManagers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prirara.nE2Link.DeviceFixture;

import java.util.List;

import javax.baja.ui.BDialog;

import org.junit.jupiter.api.Test;

class TagManagerTest
{
  @Test
  void autotagsSetInTheTagManagerReachTheController()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      fixture.connect("nano");
      // opened on the tagging service, the manager shows the data points of the applications
      BTagManager manager = Managers.open(fixture, "Root/Tagging", "nE2Link:TagManager");
      assertEquals(List.of("Heating", "FlowTemperature", "PumpCommand"), Managers.rows(manager));
      assertEquals("Disabled", cellText(manager, 1, 1));
      // with no row selected there is nothing to edit
      assertFalse(manager.getController().edit.isEnabled());

      manager.getModel().getTable().getSelection().select(1);
      // The second select keeps row 1 selected, so one edit covers both points; the tree check
      // below expects two auto tags.
      manager.getModel().getTable().getSelection().select(2, false);
      BDialog.addHeadlessAnswer(Managers.okWith("Autotags", "true"));
      manager.getController().edit.invoke();
      // Row 2 is checked, not row 1, to show the edit reached the second selected row as well.
      assertEquals("Enabled", cellText(manager, 2, 1));
      // the controller tags both points on its own
      assertTrue(DeviceFixture.waitFor(() -> fixture.device.getApplication().describeTree().contains("tag hs:point (auto)")
        && fixture.device.getApplication().describeTree().split("tag hs:point \\(auto\\)", -1).length == 3));
    }
  }

  /** The text the manager's table shows in a cell. */
  static String cellText(javax.baja.workbench.mgr.BAbstractManager manager, int row, int column)
  {
    javax.baja.ui.table.BTable table = manager.getModel().getTable();
    javax.baja.ui.table.TableCellRenderer.Cell cell = new javax.baja.ui.table.TableCellRenderer.Cell();
    cell.row = row;
    cell.column = column;
    // The renderer formats the value held in the cell, so the model's value is copied in before
    // the text is asked for.
    cell.value = table.getModel().getValueAt(row, column);
    return table.getCellRenderer().getCellText(cell);
  }
}
