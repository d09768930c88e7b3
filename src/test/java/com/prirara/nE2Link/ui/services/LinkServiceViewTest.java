/*
 * Drives the link service view with two extensions connected through the same "nano" data: its
 * rows, a row's popup, the disconnect, refresh and auto-disconnect settings commands, and
 * double-click navigation. The steps share one view and fixture and depend on their order. The
 * first extension is disconnected, reconnected and disconnected again before disconnect-all runs.
 * Disconnects finish asynchronously, so their effects are polled with DeviceFixture.waitFor.
 */
package com.prirara.nE2Link.ui.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.DeviceFixture;
import com.prirara.nE2Link.StationFixture;
import com.prirara.nE2Link.services.BNe2LinkService;
import com.prirara.nE2Link.ui.BInfo;
import com.prirara.nE2Link.ui.Ne2DeviceExtParentTableModel;
import com.prirara.nE2Link.ui.fieldEditors.Widgets;
import com.tridium.workbench.propsheet.BPropertyEntry;
import com.tridium.workbench.shell.BNiagaraWbShell;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.naming.BOrd;
import javax.baja.sys.Sys;
import javax.baja.ui.BDialog;
import javax.baja.ui.BMenu;
import javax.baja.ui.BMenuItem;
import javax.baja.ui.BSubMenuItem;
import javax.baja.ui.BWidget;

import org.junit.jupiter.api.Test;

/**
 * The link service's view: the controllers of the station, disconnecting them, their settings. One
 * test, as the extensions install the service once a VM.
 */
class LinkServiceViewTest
{
  @Test
  void theViewListsTheControllersDisconnectsThemAndAppliesTheirSettings()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      // A second extension on a plain BACnet device gives the table its third row and shows that
      // disconnecting a selection leaves other rows connected.
      BNe2DeviceExt second = StationFixture.addDevice(fixture.station, "second", new BBacnetDevice());
      fixture.connect("nano");
      second.doConnectIp(fixture.connectionData("nano"), null);
      BNe2LinkService service = (BNe2LinkService)Sys.getService(BNe2LinkService.TYPE);
      BNiagaraWbShell shell = new BNiagaraWbShell(fixture.station);
      // Opened as a user picks it, by hyperlinking to the service's nav ord with the view spec;
      // the cast below needs that spec to resolve to BNe2LinkServiceView.
      shell.hyperlink(BOrd.make(service.getNavOrd(), "view:nE2Link:Ne2LinkServiceView"));
      BNe2LinkServiceView view = (BNe2LinkServiceView)shell.getActiveView();

      // the USB device of the service, then the devices with an extension
      assertEquals(3, view.getModel().getRowCount());
      // Row 0 is the service's own device, so the first extension is row 1 and the second row 2,
      // the indices the later popup and clicks use.
      assertSame(fixture.ext, Ne2DeviceExtParentTableModel.getNe2DeviceExt(view.getModel().getComponentAt(1)));
      assertSame(second, Ne2DeviceExtParentTableModel.getNe2DeviceExt(view.getModel().getComponentAt(2)));
      assertEquals("Connected (Ready)", cell(view, 1, 2));
      // with no row selected there is nothing to back up or restore
      assertFalse(view.backupSelectedCommand.isEnabled() || view.restoreCommand.isEnabled());

      // one row's popup is its extension's menu, whose items run
      view.getTable().popupCell(1, 0);
      ((BMenuItem)((BSubMenuItem)BMenu.getLastOpened().getItem("actions")).getMenu().getItem("disconnect")).press();
      // The menu's disconnect returns before the link drops, so the state is polled; the reconnect
      // below gives the selection command a connected row to act on.
      assertTrue(DeviceFixture.waitFor(() -> !fixture.ext.isConnected().getBoolean()));
      fixture.connect("nano");

      // A single click (count 1) on row 1 selects it, while the click count of 2 further down
      // opens the row instead.
      view.getTable().clickCell(1, 0, 1);
      view.disconnectSelectedCommand.invoke();
      assertTrue(DeviceFixture.waitFor(() -> !fixture.ext.isConnected().getBoolean()));
      assertTrue(second.isConnected().getBoolean());
      assertTrue(DeviceFixture.waitFor(() -> "Disconnected".equals(cell(view, 1, 2))));

      // refresh loads the view again
      Ne2DeviceExtParentTableModel before = view.getModel();
      view.refreshCommand.invoke();
      // Refresh builds a new model object, so the old one has to be read before the invoke.
      assertNotSame(before, view.getModel());
      assertEquals(3, view.getModel().getRowCount());

      // the auto-disconnect settings: the dialog shows the service's; cancelled, nothing changes
      long defaultTime = fixture.ext.getAutoDisconnectSettings().getDisconnectTime().getMillis();
      BDialog.addHeadlessAnswer(dialog ->
      {
        type(dialog, "disconnectTime", "60000");
        dialog.pressButton("Cancel");
      });
      view.disconnectSettingsCommand.invoke();
      // The default read before the dialog still holds, so Cancel wrote nothing back.
      assertEquals(defaultTime, fixture.ext.getAutoDisconnectSettings().getDisconnectTime().getMillis());
      BDialog.addHeadlessAnswer(dialog ->
      {
        type(dialog, "disconnectTime", "60000");
        type(dialog, "disconnectWarningTime", "10000");
        dialog.pressButton("OK");
      });
      view.disconnectSettingsCommand.invoke();
      // Both extensions take the values, not only the first one.
      for (BNe2DeviceExt ext : new BNe2DeviceExt[] { fixture.ext, second })
      {
        assertEquals(60000, ext.getAutoDisconnectSettings().getDisconnectTime().getMillis());
        assertEquals(10000, ext.getAutoDisconnectSettings().getDisconnectWarningTime().getMillis());
      }
      // The service keeps the values as well: typed as "60000", read back as 60000 milliseconds.
      assertEquals(60000, service.getAutoDisconnectSettings().getDisconnectTime().getMillis());

      // The first extension has been disconnected since the selection command, so only the
      // second's state is waited on.
      view.disconnectAllCommand.invoke();
      assertTrue(DeviceFixture.waitFor(() -> !second.isConnected().getBoolean()));

      // a double click opens the device's info
      view.getTable().clickCell(2, 0, 2);
      assertTrue(shell.getActiveView() instanceof BInfo);
      assertSame(second, shell.getActiveView().getCurrentValue());
    }
  }

  /**
   * String.valueOf turns a null cell into "null" instead of throwing, so the polled status
   * comparison keeps waiting.
   */
  private static String cell(BNe2LinkServiceView view, int row, int column)
  {
    return String.valueOf(view.getModel().getValueAt(row, column));
  }

  /** Types the text into the field of the dialog's entry for the property, as the user does. */
  private static void type(BWidget widget, String property, String text)
  {
    // Searches the whole widget tree; the first entry whose property name matches gets the text,
    // and with no match nothing is typed.
    for (BPropertyEntry entry : Widgets.find(widget, BPropertyEntry.class))
    {
      if (entry.getProperty().getName().equals(property))
      {
        Widgets.type(Widgets.field(entry), text);
        return;
      }
    }
  }
}
