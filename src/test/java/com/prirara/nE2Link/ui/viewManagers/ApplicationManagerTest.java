/*
 * Checks the application manager on Root/Applications: New offers one type, Application, and on OK
 * creates applications in the controller that the table then lists, while a cancelled New leaves
 * the rows as they were.
 */
package com.prirara.nE2Link.ui.viewManagers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prirara.nE2Link.DeviceFixture;

import java.util.ArrayList;
import java.util.List;

import javax.baja.ui.BDialog;

import org.junit.jupiter.api.Test;

class ApplicationManagerTest
{
  @Test
  void newAddsApplicationsInTheControllerAndCancelAddsNone()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      fixture.connect("nano");
      BApplicationManager manager = Managers.open(fixture, "Root/Applications", "nE2Link:ApplicationManager");
      assertEquals(List.of("Heating"), Managers.rows(manager));

      List<String> offered = new ArrayList<>();
      // Index 0 picks Application with count 2, which yields two rows, NanoApplication and
      // NanoApplication1; the plain "OK" answers the dialog that follows.
      BDialog.addHeadlessAnswer(Managers.newAnswer(0, "2", offered));
      BDialog.addHeadlessAnswer("OK");
      manager.getController().newCommand.invoke();
      assertEquals(List.of("Application"), offered);
      assertTrue(DeviceFixture.waitFor(() -> Managers.controllerTree(fixture).contains("NanoApplication1 (Library.Core.Application)")));
      assertEquals(List.of("Heating", "NanoApplication", "NanoApplication1"), Managers.rows(manager));

      BDialog.addHeadlessAnswer("Cancel");
      manager.getController().newCommand.invoke();
      assertEquals(3, Managers.rows(manager).size());
    }
  }
}
