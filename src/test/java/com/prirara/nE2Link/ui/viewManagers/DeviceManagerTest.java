/*
 * Checks that the device manager on the Modbus Network1 lists its devices, and that New, given the
 * second offered type and a name, creates a device folder in the controller and the table.
 */
package com.prirara.nE2Link.ui.viewManagers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prirara.nE2Link.DeviceFixture;

import java.util.ArrayList;
import java.util.List;

import javax.baja.ui.BDialog;

import org.junit.jupiter.api.Test;

class DeviceManagerTest
{
  @Test
  void listsTheModbusDevicesAndNewAddsADeviceFolder()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      fixture.connect("nano");
      BDeviceManager manager = Managers.open(fixture, "Root/Modbus/Network1", "nE2Link:DeviceManager");
      assertEquals(List.of("Meter"), Managers.rows(manager));

      List<String> offered = new ArrayList<>();
      // Index 1 picks DeviceFolder from the two offered types, count 1; the next answer names it
      // Meters through the field after the Name label.
      BDialog.addHeadlessAnswer(Managers.newAnswer(1, "1", offered));
      BDialog.addHeadlessAnswer(Managers.okWith("Name", "Meters"));
      manager.getController().newCommand.invoke();
      assertEquals(List.of("Device", "DeviceFolder"), offered);
      assertTrue(DeviceFixture.waitFor(() -> Managers.controllerTree(fixture).contains("Meters (Library.Core.DeviceFolder)")));
      assertEquals(List.of("Meter", "Meters"), Managers.rows(manager));
    }
  }
}
