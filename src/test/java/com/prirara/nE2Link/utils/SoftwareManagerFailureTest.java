package com.prirara.nE2Link.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.DeviceFixture;
import com.prirara.nE2Link.actions.BInstallUninstallSoftwareManagerArgs;
import com.prirara.nE2Link.actions.BSoftwareManagerArgs;

import org.junit.jupiter.api.Test;

/** The software manager's failures: a delete the controller refuses, no connection. */
class SoftwareManagerFailureTest
{
  @Test
  void aFailedUninstallOrAMissingConnectionIsReportedAndBlocksNothingElse()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      BNe2DeviceExt ext = fixture.connect("nano");
      BSoftwareManager manager = ext.getSoftwareManager();

      // a library file the controller does not have: the delete fails, the restart still happens and
      // the user is told
      assertFalse(BSoftwareManager.uninstall(new BSoftwareManagerArgs("Library.Nothing.pe"), ext));
      // Files are listed with a trailing ';'; nothing is to be installed here.
      manager.installAndUninstallFiles(new BInstallUninstallSoftwareManagerArgs("", "Library.Nothing.pe;"));
      assertTrue(fixture.device.getApplication().getInvocations().contains("iFnet.RestartDevice(null)"));
      assertEquals(BUpgradingStatus.finished, manager.get(BSoftwareManager.UPGRADE_PROGRESS_PROP_NAME));
      assertTrue(fixture.notifications.stream().anyMatch(notification -> "Install File Error".equals(String.valueOf(notification.get("title")))));

      // without a connection nothing is sent and the run ends in error
      assertTrue(DeviceFixture.waitFor(() -> !ext.isConnected().getBoolean()));
      assertFalse(BSoftwareManager.install(new BSoftwareManagerArgs("os-1.8.0.0.bin"), ext));
      manager.installAndUninstallFiles(new BInstallUninstallSoftwareManagerArgs("os-1.8.0.0.bin;", ""));
      // No file at the update path shows nothing was sent.
      assertNull(fixture.device.getApplication().getFile("/system/update/update.bin"));
      assertEquals(BUpgradingStatus.error, manager.get(BSoftwareManager.UPGRADE_PROGRESS_PROP_NAME));
    }
  }
}
