/*
 * Checks the network managers of Modbus and BACnet, each listing Network1, then New in the BACnet
 * one, whose single offered type, Network, is added as Network2 in the controller and the table.
 */
package com.prirara.nE2Link.ui.viewManagers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prirara.nE2Link.DeviceFixture;

import java.util.ArrayList;
import java.util.List;

import javax.baja.ui.BDialog;

import org.junit.jupiter.api.Test;

class NetworkManagerTest
{
  @Test
  void listsTheNetworksOfBacnetAndModbusAndNewAddsOne()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      fixture.connect("nano");
      // The Modbus manager is opened only to check its rows; the rest of the test uses the BACnet
      // manager.
      assertEquals(List.of("Network1"), Managers.rows(Managers.open(fixture, "Root/Modbus", "nE2Link:ModbusNetworkManager")));
      BBacnetNetworkManager manager = Managers.open(fixture, "Root/BACnet", "nE2Link:BacnetNetworkManager");
      assertEquals(List.of("Network1"), Managers.rows(manager));

      List<String> offered = new ArrayList<>();
      BDialog.addHeadlessAnswer(Managers.newAnswer(0, "1", offered));
      BDialog.addHeadlessAnswer(Managers.okWith("Name", "Network2"));
      manager.getController().newCommand.invoke();
      assertEquals(List.of("Network"), offered);
      // Creation is asynchronous, so the controller's tree is polled before the table is checked.
      assertTrue(DeviceFixture.waitFor(() -> Managers.controllerTree(fixture).contains("Network2 (Library.Core.Network)")));
      assertEquals(List.of("Network1", "Network2"), Managers.rows(manager));
    }
  }
}
