/*
 * Exercises the Load, Save and Clear Configuration commands of the configuration data manager
 * against FlowTemperature's out value and the file the controller stores the saved data in.
 */
package com.prirara.nE2Link.ui.viewManagers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prirara.nE2Link.DeviceFixture;

import java.util.List;

import org.junit.jupiter.api.Test;

class ConfigurationDataServiceManagerTest
{
  private static final String FILE = "/configs/configurationdata.json";
  private static final String POINT = "Root/Applications/Heating/FlowTemperature";

  @Test
  void saveLoadAndClearTheControllersConfigurationData()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      fixture.connect("nano");
      BConfigurationDataServiceManager manager = Managers.open(fixture, "Root/System/ConfigurationData", "nE2Link:ConfigurationDataServiceManager");
      assertEquals(List.of("Heating", "FlowTemperature", "PumpCommand"), Managers.rows(manager));

      // nothing saved yet: the controller refuses the load
      Managers.command(manager, "Load Configuration").invoke();
      // Loading before any save fails in the controller, which shows up as a notification titled
      // "Action Invocation Error".
      assertTrue(DeviceFixture.waitFor(() -> fixture.notifications.stream()
        .anyMatch(notification -> String.valueOf(notification.get("title")).equals("Action Invocation Error"))));

      Managers.command(manager, "Save Configuration").invoke();
      assertTrue(DeviceFixture.waitFor(() -> fixture.device.getApplication().getFile(FILE) != null));
      // Out is changed after the save; the load then puts back the saved value, 45, which shows
      // the data came from the file.
      fixture.device.setValue(POINT, "out", 50.0);
      Managers.command(manager, "Load Configuration").invoke();
      assertTrue(DeviceFixture.waitFor(() -> Double.valueOf(45).equals(fixture.device.getApplication().getValue(POINT, "out"))));

      Managers.command(manager, "Clear Configuration").invoke();
      assertTrue(DeviceFixture.waitFor(() -> fixture.device.getApplication().getFile(FILE) == null));
      // Clear also resets the point's e0_saved flag to false, besides deleting the file.
      assertEquals(Boolean.FALSE, fixture.device.getApplication().getValue(POINT, "e0_saved"));
      assertNull(fixture.device.getApplication().getFile(FILE));
    }
  }
}
