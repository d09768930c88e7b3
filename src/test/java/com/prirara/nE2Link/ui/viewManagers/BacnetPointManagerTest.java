/*
 * Opens the BACnet point manager on the fixture's AHU1 device and runs discover and add through
 * its controller, checking the learned objects, the row a learned object fills, the points the
 * stub controller then holds, and the failure notification for an object that cannot be added.
 */
package com.prirara.nE2Link.ui.viewManagers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prirara.nE2Link.DeviceFixture;

import java.util.List;

import javax.baja.driver.util.BPollFrequency;
import javax.baja.sys.BComponent;
import javax.baja.workbench.mgr.MgrEditRow;

import org.junit.jupiter.api.Test;

class BacnetPointManagerTest
{
  @Test
  void discoverFindsTheDevicesObjectsAndAddAddsThemAsPoints()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      fixture.ext.setPollFrequency(BPollFrequency.fast);
      fixture.connect("nano");
      BBacnetPointManager manager = Managers.open(fixture, "Root/BACnet/Network1/AHU1", "nE2Link:BacnetPointManager");
      assertTrue(Managers.rows(manager).contains("SupplyTemp"));

      manager.getController().discover.invoke();
      // Discovery runs after invoke returns, so the learn table is polled until it holds four
      // objects.
      assertTrue(DeviceFixture.waitFor(() -> Managers.learned(manager).size() == 4));
      assertEquals(List.of("SupplyTemp", "ReturnTemp", "FanSpeed", "FilterAlarm"), Managers.learned(manager));

      // a learned object gives its name to the new point's row
      Object learned = manager.getLearn().getTable().getObjectAt(1);
      MgrEditRow row = new MgrEditRow(new BComponent(), learned, manager.getLearn().toTypes(learned));
      // toRow fills the new point's row from the learned object at row 1, whose name goes into the
      // name column.
      manager.getLearn().toRow(learned, row);
      assertEquals("ReturnTemp", String.valueOf(row.getCell(((BBacnetPointManager.BacnetPointModel)manager.getModel()).name)));

      // SupplyTemp (analogInput:1) is there already and is not added again; the object id is set
      manager.getLearn().getTable().getSelection().select(0, false);
      manager.getLearn().getTable().getSelection().select(2, false);
      // Rows 0 and 2 are selected: SupplyTemp, already a point, and FanSpeed.
      manager.getController().add.invoke();
      assertTrue(DeviceFixture.waitFor(() -> "analogOutput:1".equals(objectId(fixture, "FanSpeed"))));
      // No second SupplyTemp point was made under another name.
      assertNull(objectId(fixture, "SupplyTemp1"));

      // a binary input has no recipe: it is reported and not added
      manager.getLearn().getTable().getSelection().select(3);
      manager.getController().add.invoke();
      assertTrue(DeviceFixture.waitFor(() -> fixture.notifications.stream()
        .anyMatch(notification -> String.valueOf(notification.get("title")).equals("Failed to add object(s)"))));
      assertFalse(Managers.controllerTree(fixture).contains("FilterAlarm"));
    }
  }

  private static Object objectId(DeviceFixture fixture, String point)
  {
    try
    {
      // getValue throws IllegalArgumentException for a point the controller lacks; returning null
      // lets tests assert absence.
      return fixture.device.getApplication().getValue("Root/BACnet/Network1/AHU1/" + point, "objectId");
    }
    catch (IllegalArgumentException e)
    {
      return null;
    }
  }
}
