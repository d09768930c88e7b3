/*
 * Tests discovery in the BACnet device managers on Network1: the parameters dialog's high limit is
 * written to the controller, the learned devices fill the learn table, and add creates only those
 * without a device yet. A second test shows discovery refused once the network's status is set to
 * 1, with no learn job started.
 */
package com.prirara.nE2Link.ui.viewManagers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.DeviceFixture;

import java.util.List;

import javax.baja.driver.util.BPollFrequency;
import javax.baja.status.BStatusEnum;
import javax.baja.ui.BDialog;

import org.junit.jupiter.api.Test;

class BacnetDeviceDiscoveryTest
{
  @Test
  void discoverFindsTheDevicesWithinTheLimitsAndAddSkipsTheOnesThere()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      fixture.ext.setPollFrequency(BPollFrequency.fast);
      fixture.connect("nano");
      BBacnetDeviceManager manager = Managers.open(fixture, "Root/BACnet/Network1", "nE2Link:BacnetDeviceManager");
      assertEquals(List.of("AHU1"), Managers.rows(manager));

      // the discover parameters dialog writes the limit to the controller
      BDialog.addHeadlessAnswer(Managers.okWith("highLimit", "1500"));
      manager.getController().discover.invoke();
      // The controller keeps the typed limit as the number 1500.0 in its e0_highLimit property.
      assertEquals(1500.0, fixture.device.getApplication().getValue("Root/BACnet/Network1", "e0_highLimit"));
      assertTrue(DeviceFixture.waitFor(() -> Managers.learned(manager).size() == 2));
      assertEquals(List.of("AHU-1", "AHU-2"), Managers.learned(manager));

      // AHU-1 has a device already: only AHU-2 is added, with its device id
      manager.getLearn().getTable().getSelection().select(0, false);
      // The false argument adds row 1 to the selection kept from row 0, so both learned devices go
      // to add.
      manager.getLearn().getTable().getSelection().select(1, false);
      manager.getController().add.invoke();
      assertTrue(DeviceFixture.waitFor(() -> Double.valueOf(1002).equals(deviceId(fixture, "AHU-2"))));
      // Splitting with limit -1 yields one more piece than there are matches, so 2 devices means
      // AHU1 and the new AHU-2, with no copy of AHU-1.
      assertEquals(2, Managers.controllerTree(fixture).split("Library.BACnet.Device\\)", -1).length - 1);
      // The new row shows the slot-escaped name, "-" becoming $2d.
      assertEquals(List.of("AHU1", "AHU$2d2"), Managers.rows(manager));
    }
  }

  @Test
  void discoverIsRefusedWhileTheNetworkIsDown()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      fixture.connect("nano");
      BDeviceDiscoverManager manager = Managers.open(fixture, "Root/BACnet/Network1", "nE2Link:DeviceDiscoverManager");
      BNanoBaseComponent network = (BNanoBaseComponent)manager.getTarget();
      // Subscribing the network makes the status written below reach its mirrored component.
      fixture.ext.doRequestNanoSubscription(network);
      fixture.device.setValue("Root/BACnet/Network1", "status", 1.0);
      assertTrue(DeviceFixture.waitFor(() -> ((BStatusEnum)network.get("status")).getValue().getOrdinal() == 1));

      BDialog.addHeadlessAnswer("OK");
      manager.getController().discover.invoke();
      assertEquals("Discovery Unavailable", BDialog.getLastOpened().getTitle());
      assertNull(manager.getLearn().getJob());
    }
  }

  private static Object deviceId(DeviceFixture fixture, String device)
  {
    try
    {
      return fixture.device.getApplication().getValue("Root/BACnet/Network1/" + device, "deviceId");
    }
    catch (IllegalArgumentException e)
    {
      // The controller's lookup throws while the device does not exist yet; returning null lets
      // the polled comparison keep waiting.
      return null;
    }
  }
}
