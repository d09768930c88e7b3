package com.prirara.nE2Link.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.DeviceFixture;
import com.prirara.nE2Link.actions.BInstallUninstallSoftwareManagerArgs;
import com.prirara.stubs.device.DeviceApplication;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** The software manager: versions on both sides, installing and uninstalling, restarting. */
class SoftwareManagerTest
{
  @Test
  void installAndUninstallSendAndDeleteTheFilesAndRestartTheController()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      DeviceApplication device = fixture.device.getApplication();
      // Set before connecting, so the first version the manager reads is 1.7.5.0.
      device.setValue("Platform", "oSVersion", "1.7.5.0");
      BNe2DeviceExt ext = fixture.connect("nano");
      BSoftwareManager manager = ext.getSoftwareManager();

      // what a software manager view lists: the controller's versions, the station's files and the
      // libraries installed on the controller
      assertTrue(DeviceFixture.waitFor(() -> manager.getOSVersion().equals("1.7.5.0")));
      assertEquals("1.6.0.0", manager.getMinimumOsVersion());
      assertEquals("0;Library.BACnet;1.8.0.0", ext.getLocalLibraries().getString());
      assertTrue(ext.getOsLibraries().getString().startsWith("0;OS;1.8.0.0"));
      assertTrue(ext.getInstalledLibraries().getString().contains("Library.BACnet,1.7.0.0"));

      // the files chosen in the view are sent, then the controller restarts and installs them
      manager.installAndUninstallFiles(new BInstallUninstallSoftwareManagerArgs("Library.BACnet/Library.BACnet-1.8.0.0.pe;os-1.8.0.0.bin;", ""));
      assertTrue(new String(device.getFile("/system/libraries/Library.BACnet.pe"), StandardCharsets.UTF_8).startsWith("Library.BACnet 1.8.0.0"));
      assertTrue(device.getInvocations().contains("iFnet.RestartDevice(null)"));
      assertEquals(BUpgradingStatus.finished, manager.get(BSoftwareManager.UPGRADE_PROGRESS_PROP_NAME));
      // the restart ends the session
      assertTrue(DeviceFixture.waitFor(() -> !ext.isConnected().getBoolean()));

      // The manager fetched before the restart still reports versions after this new connection.
      fixture.connect("nano");
      assertTrue(DeviceFixture.waitFor(() -> manager.getOSVersion().equals("1.8.0.0")));
      assertTrue(ext.getInstalledLibraries().getString().contains("Library.BACnet,1.8.0.0"));
      manager.installAndUninstallFiles(new BInstallUninstallSoftwareManagerArgs("", "Library.BACnet.pe;"));
      assertNull(device.getFile("/system/libraries/Library.BACnet.pe"));
      // Each run restarts the controller once: the install run and this uninstall run.
      assertEquals(2, device.getInvocations().stream().filter(invocation -> invocation.equals("iFnet.RestartDevice(null)")).count());
    }
  }

  @Test
  void anOsVersionBelowTheMinimumOrTheReleaseReachedIsBlocked()
  {
    BSoftwareManager manager = new BSoftwareManager();
    manager.setMinimumOsVersion("1.6.0.0");
    assertTrue(manager.shouldBlockVersionChange("1.6.5.0", "1.5.9.0"));
    assertFalse(manager.shouldBlockVersionChange("1.6.5.0", "1.6.0.0"));
    // once 1.7 or 1.8 is installed, no version below that release
    assertTrue(manager.shouldBlockVersionChange("1.8.2.0", "1.7.9.0"));
    assertFalse(manager.shouldBlockVersionChange("1.8.2.0", "1.8.0.0"));
    assertTrue(manager.shouldBlockVersionChange("1.7.1.0", "1.6.9.0"));
    // versions compare by number, not as text
    manager.setOSVersion("1.10.0.0");
    assertFalse(manager.versionSmallerThan("1.9.0.0"));
    assertTrue(manager.versionGreaterThan("1.10"));
  }
}
