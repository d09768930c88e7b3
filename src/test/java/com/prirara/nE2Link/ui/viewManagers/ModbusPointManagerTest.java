/*
 * Checks that the Modbus point manager on the Meter device lists its Power point and that New adds
 * as many points of the chosen type as the count asks.
 */
package com.prirara.nE2Link.ui.viewManagers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prirara.nE2Link.DeviceFixture;

import java.util.ArrayList;
import java.util.List;

import javax.baja.ui.BDialog;

import org.junit.jupiter.api.Test;

class ModbusPointManagerTest
{
  @Test
  void listsTheDevicesPointsAndNewAddsTwoOfTheChosenType()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      fixture.connect("nano");
      BModbusPointManager manager = Managers.open(fixture, "Root/Modbus/Network1/Meter", "nE2Link:ModbusPointManager");
      assertEquals(List.of("Power"), Managers.rows(manager));

      List<String> offered = new ArrayList<>();
      // Index 1 picks StringPoint and count 2; splitting with -1 gives three pieces for exactly
      // two matches, and the rows grow from one to three.
      BDialog.addHeadlessAnswer(Managers.newAnswer(1, "2", offered));
      BDialog.addHeadlessAnswer("OK");
      manager.getController().newCommand.invoke();
      assertEquals(List.of("AnalogPoint", "StringPoint"), offered);
      assertTrue(DeviceFixture.waitFor(() -> Managers.controllerTree(fixture).split("Library.Modbus.StringPoint", -1).length == 3));
      assertEquals(3, Managers.rows(manager).size());
    }
  }
}
