/*
 * Checks that the data point manager on Heating lists the application and its points, and that
 * editing a point's Enabled field to false writes enabled = false to the controller.
 */
package com.prirara.nE2Link.ui.viewManagers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prirara.nE2Link.DeviceFixture;

import java.util.List;

import javax.baja.ui.BDialog;

import org.junit.jupiter.api.Test;

class DataPointManagerTest
{
  @Test
  void listsTheApplicationsDataPointsAndEditWritesToTheController()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      fixture.connect("nano");
      BDataPointManager manager = Managers.open(fixture, "Root/Applications/Heating", "nE2Link:DataPointManager");
      // the variables and schedules of the application are no data points
      assertEquals(List.of("Heating", "FlowTemperature", "PumpCommand"), Managers.rows(manager));

      // Row 0 is Heating itself, so row 1 is FlowTemperature, the point checked below.
      manager.getModel().getTable().getSelection().select(1);
      BDialog.addHeadlessAnswer(Managers.okWith("Enabled", "false"));
      manager.getController().edit.invoke();
      // The write reaches the controller asynchronously, so it is polled.
      assertTrue(DeviceFixture.waitFor(() -> Boolean.FALSE.equals(fixture.device.getApplication().getValue("Root/Applications/Heating/FlowTemperature", "enabled"))));
    }
  }
}
