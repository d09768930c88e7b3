/*
 * Checks the generic view on the controller's Heating application. The agent is offered there, and
 * the first view definition, "Values", lists three rows. Picking the second entry, "Trends",
 * refills the same table model with two rows. A component that no view definition names gets
 * neither the agent nor any entry or row. Rows arrive asynchronously, so row counts are polled
 * with waitFor before cells are read.
 */
package com.prirara.nE2Link.ui.genericView;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prirara.nE2Link.DeviceFixture;
import com.prirara.nE2Link.ui.fieldEditors.Widgets;

import java.util.List;

import javax.baja.sys.BComponent;
import javax.baja.ui.BListDropDown;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableModel;
import javax.baja.workbench.BWbShell;

import org.junit.jupiter.api.Test;

class GenericTableViewTest
{
  @Test
  void genericViewShowsTheFilteredComponentsOfItsViewDefinition()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      fixture.connect("nano");
      BComponent heating = DeviceFixture.component(fixture.ext, "Applications", "Heating");
      assertNotNull(heating.getAgents(null).get("nE2Link:GenericView"));

      BGenericView view = open(heating);
      assertEquals("Values", Widgets.find(view, BListDropDown.class).get(0).getSelectedItem());
      TableModel table = Widgets.find(view, BTable.class).get(0).getModel();
      // The model is filled after loadValue returns, so reading it at once could find no rows yet.
      assertTrue(DeviceFixture.waitFor(() -> table.getRowCount() == 3));
      assertEquals("Value", table.getColumnName(0));
      assertEquals(List.of("21.5 {ok}", "22.0 {ok}", "false {ok}"), Widgets.column(table));

      // view "Trends": its column of extension type reads the trend name the data point keeps for its trend
      Widgets.find(view, BListDropDown.class).get(0).pickItem(1);
      assertTrue(DeviceFixture.waitFor(() -> table.getRowCount() == 2));
      // Column 1 is the extension-type column, which reads the trend name each data point keeps.
      assertEquals(List.of("FlowTemperatureTrend {ok}", "PumpCommandTrend {ok}"), List.of(table.getValueAt(0, 1), table.getValueAt(1, 1)));

      // a component no view definition names offers no generic view; opened anyway it shows nothing
      BComponent temperature = (BComponent)heating.get("Temperature");
      assertNull(temperature.getAgents(null).get("nE2Link:GenericView"));
      BGenericView empty = open(temperature);
      // No view definition means an empty drop-down, so the table has nothing to list.
      assertEquals(0, Widgets.find(empty, BListDropDown.class).get(0).getList().getItemCount());
      assertEquals(0, Widgets.find(empty, BTable.class).get(0).getModel().getRowCount());
    }
  }

  private static BGenericView open(BComponent component)
  {
    BGenericView view = new BGenericView();
    // Each call makes its own shell, so the views opened by this helper share none.
    new BWbShell().setActiveView(view);
    view.loadValue(component);
    return view;
  }
}
