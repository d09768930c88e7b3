package com.prirara.nE2Link.ui.viewManagers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prirara.nE2Link.DeviceFixture;

import java.util.List;

import javax.baja.status.BStatusBoolean;
import javax.baja.sys.BComponent;
import javax.baja.ui.BDialog;

import org.junit.jupiter.api.Test;

class TrendsManagerTest
{
  @Test
  void listsTheComponentsWithTrendsAndEditWritesTheTrend()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      fixture.connect("nano");
      BTrendsManager manager = Managers.open(fixture, "Root/Trends", "nE2Link:TrendsManager");
      // the application and its points with a trend extension; the other points have none
      assertEquals(List.of("Heating", "FlowTemperature", "PumpCommand"), Managers.rows(manager));

      // Row 2 is PumpCommand, the third name in the list checked above.
      manager.getModel().getTable().getSelection().select(2);
      // The headless answer must be registered before edit is invoked, since the edit opens its
      // dialog during the next call.
      BDialog.addHeadlessAnswer(Managers.okWith("Enabled", "true"));
      manager.getController().edit.invoke();
      // e0_enabled names the enabled slot of the point's extension 0 on the controller.
      assertTrue(DeviceFixture.waitFor(() -> Boolean.TRUE.equals(fixture.device.getApplication().getValue("Root/Applications/Heating/PumpCommand", "e0_enabled"))));
      // the controller's answer updates the point; the rows stay those of the applications
      BComponent pump = manager.getModel().getTable().getComponentAt(2);
      assertTrue(DeviceFixture.waitFor(() -> ((BStatusBoolean)pump.get("e0_enabled")).getValue()));
      // Gives any late change from the controller time to arrive before the rows are checked
      // again.
      Thread.sleep(500);
      assertEquals(List.of("Heating", "FlowTemperature", "PumpCommand"), Managers.rows(manager));
    }
  }
}
