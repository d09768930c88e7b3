package com.prirara.nE2Link.ui.viewManagers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prirara.nE2Link.DeviceFixture;
import com.prirara.nE2Link.ui.commands.NanoReorderTagsCommand;
import com.prirara.nE2Link.ui.fieldEditors.Widgets;
import com.prirara.stubs.device.DeviceApplication;

import java.util.ArrayList;
import java.util.List;

import javax.baja.naming.SlotPath;
import javax.baja.sys.BComponent;
import javax.baja.ui.BAbstractButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;
import javax.baja.ui.table.BTable;

import org.junit.jupiter.api.Test;

class WebTagsManagerTest
{
  @Test
  void webTagsShowAndTheReorderPadRewritesTheWebOrderInTheController()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      fixture.connect("nano");
      DeviceApplication controller = fixture.device.getApplication();
      BComponent heating = DeviceFixture.component(fixture.ext, "Applications", "Heating");
      // the workbench's proxies ask for the rows' subscriptions, which bring their tags
      for (String point : List.of("FlowTemperature", "PumpCommand"))
      {
        BComponent component = (BComponent)heating.get(point);
        // Retried until the proxy holds the escaped web:order slot, invoking the subscription
        // request again on every try.
        assertTrue(DeviceFixture.waitFor(() ->
        {
          component.invoke(component.getAction("requestNanoSubscription"), null);
          return component.get(SlotPath.escape("web:order")) != null;
        }));
      }

      BWebTagsManager manager = Managers.open(fixture, "Root/Web", "nE2Link:WebTagsManager");
      assertEquals(List.of("Heating", "FlowTemperature", "PumpCommand"), Managers.rows(manager));
      // Cells start at column 1, so the row's name column is left out; row 1 is FlowTemperature
      // and row 2 PumpCommand.
      assertEquals("true | False | gauge | 20.0 | 90.0 | 1 | 0.5 | 1", cells(manager, 1));
      assertEquals("true | True | switch | -- | -- | -- | -- | 0", cells(manager, 2));

      // the pad lists Heating's points by their web order; the top one cannot move up, the second one can
      List<String> padRows = new ArrayList<>();
      BDialog.addHeadlessAnswer(dialog ->
      {
        BTable table = Widgets.find(dialog, BTable.class).get(0);
        for (int row = 0; row < table.getModel().getRowCount(); row++)
          padRows.add(String.valueOf(table.getModel().getValueAt(row, 0)));
        press(dialog, "Up");
        // Worked order: the pad starts as [Pump Command, Flow Temperature]; moving row 1 up gives
        // [Flow Temperature, Pump Command], which the controller stores as web:order 0 and 1.
        table.getSelection().select(1, true);
        press(dialog, "Up");
        dialog.pressButton("OK");
      });
      // The command takes the table and the application whose points it reorders; the queued
      // answer runs when its dialog opens.
      new NanoReorderTagsCommand(manager.getModel().getTable(), heating).invoke();
      assertEquals(List.of("Pump Command", "Flow Temperature"), padRows);
      assertTrue(DeviceFixture.waitFor(() -> Integer.valueOf(0).equals(controller.getTag("FlowTemperature", "web:order"))
        && Integer.valueOf(1).equals(controller.getTag("PumpCommand", "web:order"))));
    }
  }

  private static String cells(BWebTagsManager manager, int row)
  {
    List<String> cells = new ArrayList<>();
    for (int column = 1; column < manager.getModel().getTable().getModel().getColumnCount(); column++)
      cells.add(TagManagerTest.cellText(manager, row, column));
    return String.join(" | ", cells);
  }

  /**
   * Presses the first button below the widget whose text matches exactly; if there is none, it
   * fails the test with an AssertionError.
   */
  private static void press(BWidget widget, String text)
  {
    for (BAbstractButton button : Widgets.find(widget, BAbstractButton.class))
    {
      if (button.getText().equals(text))
      {
        button.press();
        return;
      }
    }
    throw new AssertionError("no button " + text);
  }
}
