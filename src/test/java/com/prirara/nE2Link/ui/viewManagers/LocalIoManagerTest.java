/*
 * Checks that the local IO manager on Root/IO lists DI1, and that New with the second offered type
 * creates a digital output named DO1 in the controller, which the table then lists.
 */
package com.prirara.nE2Link.ui.viewManagers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prirara.nE2Link.DeviceFixture;

import java.util.ArrayList;
import java.util.List;

import javax.baja.ui.BDialog;

import org.junit.jupiter.api.Test;

class LocalIoManagerTest
{
  @Test
  void listsTheIoPointsAndNewAddsAnOutput()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      fixture.connect("nano");
      BLocalIoManager manager = Managers.open(fixture, "Root/IO", "nE2Link:LocalIoManager");
      assertEquals(List.of("DI1"), Managers.rows(manager));

      List<String> offered = new ArrayList<>();
      // Index 1 picks DigitalOutput, count 1; the next answer types the name into the field after
      // the Name label.
      BDialog.addHeadlessAnswer(Managers.newAnswer(1, "1", offered));
      BDialog.addHeadlessAnswer(Managers.okWith("Name", "DO1"));
      manager.getController().newCommand.invoke();
      assertEquals(List.of("DigitalInput", "DigitalOutput"), offered);
      assertTrue(DeviceFixture.waitFor(() -> Managers.controllerTree(fixture).contains("DO1 (Library.IO.DigitalOutput)")));
      assertEquals(List.of("DI1", "DO1"), Managers.rows(manager));
    }
  }
}
