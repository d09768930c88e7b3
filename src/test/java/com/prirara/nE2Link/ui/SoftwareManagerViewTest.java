package com.prirara.nE2Link.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.DeviceFixture;
import com.prirara.nE2Link.utils.BSoftwareManager;
import com.prirara.stubs.device.DeviceApplication;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.baja.ui.BDialog;

import org.junit.jupiter.api.Test;

/** The software manager view: the versions on both sides, upgrade all, update the controller. */
class SoftwareManagerViewTest
{
  @Test
  void anOutOfDateLibraryIsUpgradedOnTheController()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      BNe2DeviceExt ext = fixture.connect("nano");
      DeviceApplication device = fixture.device.getApplication();
      BSoftwareManager softwareManager = ext.getSoftwareManager();
      // The software versions arrive after connecting, so the OS version is polled for.
      assertTrue(DeviceFixture.waitFor(() -> softwareManager.getOSVersion().equals("1.8.0.0")));
      BNanoSoftwareManager view = new BNanoSoftwareManager();
      view.loadValue(softwareManager);

      // the OS and its library are current; the controller runs an older BACnet library than the
      // station has
      NanoSoftwareManagerTableModel model = view.softwareManagerModel;
      // Columns: tick, name, station version, controller version, picked version, action. OS rows
      // are ticked and read-only.
      assertEquals("[true:readonly, OS, 1.8.0.0, 1.8.0.0, , Latest]", Arrays.toString(model.getRowValues(0)));
      assertEquals("[true:readonly, Library.Core, 1.8.0.0, 1.8.0.0, , Latest, part of OS]", Arrays.toString(model.getRowValues(1)));
      assertEquals("[true, Library.BACnet, 1.8.0.0, 1.7.0.0, , Out Of Date]", Arrays.toString(model.getRowValues(2)));

      // unticking a library on the controller marks it for uninstall, ticking it again picks the
      // station's latest version; a library of the OS cannot be unticked
      view.softwareManagerTable.clickCell(2, 0, 1);
      assertEquals("[false, Library.BACnet, 1.8.0.0, 1.7.0.0, , Uninstall]", Arrays.toString(model.getRowValues(2)));
      view.softwareManagerTable.clickCell(2, 0, 1);
      assertEquals("[true, Library.BACnet, 1.8.0.0, 1.7.0.0, 1.8.0.0, Upgrade]", Arrays.toString(model.getRowValues(2)));
      view.softwareManagerTable.clickCell(1, 0, 1);
      assertEquals("true:readonly", model.getValueAt(1, 0));
      // the version picked for a library is the one installed: nothing to do for it
      BDialog.addHeadlessAnswer("OK");
      // Picking the installed version opens a dialog answered OK; afterwards nothing is picked and
      // the row stays Latest.
      view.softwareManagerTable.clickCell(0, 4, 1);
      assertEquals("", model.getValueAt(0, 4));
      assertEquals("Latest", model.getValueAt(0, 5));

      // upgrade all (in the view opened again) marks every out-of-date library for its latest version
      view.loadValue(softwareManager);
      // The view was loaded again, so the earlier clicks are gone before upgrade all runs.
      view.upgradeAllCmd.invoke();
      assertEquals("[true, Library.BACnet, 1.8.0.0, 1.7.0.0, 1.8.0.0, Upgrade]", Arrays.toString(view.softwareManagerModel.getRowValues(2)));
      assertTrue(view.updateDeviceCmd.isEnabled());

      // update: not confirmed, nothing is sent; confirmed, the library goes to the controller,
      // which restarts with it
      BDialog.addHeadlessAnswer("No");
      // Answering No sends nothing: the library file never reaches the controller.
      view.updateDeviceCmd.invoke();
      assertNull(device.getFile("/system/libraries/Library.BACnet.pe"));
      BDialog.addHeadlessAnswer("Yes");
      view.updateDeviceCmd.invoke();
      assertTrue(new String(device.getFile("/system/libraries/Library.BACnet.pe"), StandardCharsets.UTF_8).startsWith("Library.BACnet 1.8.0.0"));
      // After the file is sent, the controller is restarted, which drops the connection.
      assertTrue(device.getInvocations().contains("iFnet.RestartDevice(null)"));
      assertTrue(DeviceFixture.waitFor(() -> !ext.isConnected().getBoolean()));

      fixture.connect("nano");
      view.loadValue(softwareManager);
      assertEquals("[true, Library.BACnet, 1.8.0.0, 1.8.0.0, , Latest]", Arrays.toString(view.softwareManagerModel.getRowValues(2)));
    }
  }
}
