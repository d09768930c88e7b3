/*
 * Checks that restores the module refuses leave the device untouched. It raises the minimum OS
 * version above the backup's and expects an exception, an error restore status, an unchanged
 * config and no restore or update files. It then restores from a backup missing on the device: the
 * third argument decides between an exception and a "Restore Backup Error" notification. Last, it
 * checks shouldAllowRestore's version rule directly.
 */
package com.prirara.nE2Link;

import static com.prirara.nE2Link.BackupTest.SHIPPED_BACKUP;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prirara.nE2Link.actions.BBackupRestoreArgs;
import com.prirara.nE2Link.utils.BRestoreStatus;
import com.prirara.nE2Link.utils.BackupHelper;
import com.prirara.stubs.device.DeviceApplication;

import java.nio.charset.StandardCharsets;

import javax.baja.sys.BString;

import org.junit.jupiter.api.Test;

/** Restores that the module's checks refuse leave the controller as it was. */
class RestoreRefusalTest
{
  private static final String CONFIG = "/configs/framework.core.config.json";

  @Test
  void aRestoreTheChecksRefuseLeavesTheControllerAsItWas()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      BNe2DeviceExt ext = fixture.connect("nano");
      DeviceApplication device = fixture.device.getApplication();
      // Captured before any restore so each refusal can be compared against it.
      String config = file(device, CONFIG);

      // a backup below the controller's minimum OS version
      assertTrue(DeviceFixture.waitFor(() -> ext.getSoftwareManager().getMinimumOsVersion().equals("1.6.0.0")));
      ext.getSoftwareManager().setMinimumOsVersion("1.9.0.0");
      Exception refused = assertThrows(Exception.class,
        () -> ext.doRestoreBackup(new BBackupRestoreArgs(SHIPPED_BACKUP + ":true", false, false, null)));
      assertTrue(refused.getMessage().contains("minimum OS version"));
      // The Backups component's restore slot records the failure as error.
      assertEquals(BRestoreStatus.error, ext.doGetNanoComponentByName(BString.make("Backups")).asComponent().get("restore"));
      assertEquals(config, file(device, CONFIG));
      assertNull(device.getFile("/system/restore_indicator"));
      assertNull(device.getFile("/system/update/update.bin"));

      // a backup taken from a controller that has none; shown to the user when asked to
      ext.getSoftwareManager().setMinimumOsVersion("1.6.0.0");
      // With the third argument false, the missing manifest is thrown as an exception.
      refused = assertThrows(Exception.class, () -> ext.doRestoreBackup(new BBackupRestoreArgs("Backup_100001:true", true, false, null)));
      assertEquals("Transferring manifest file of backup from device failed.", refused.getMessage());
      // With the third argument true, the same failure becomes a notification and nothing is
      // thrown.
      ext.doRestoreBackup(new BBackupRestoreArgs("Backup_100001:true", true, true, null));
      assertTrue(fixture.notifications.stream().anyMatch(notification -> "Restore Backup Error".equals(String.valueOf(notification.get("title")))));
      assertEquals(config, file(device, CONFIG));

      // without the network settings, a backup from before 1.7 is refused on a 1.7 controller
      assertFalse(BackupHelper.shouldAllowRestore(ext, false, "1.6.0.0", "1.7.0.0"));
      assertTrue(BackupHelper.shouldAllowRestore(ext, true, "1.6.0.0", "1.7.0.0"));
      assertTrue(BackupHelper.shouldAllowRestore(ext, false, "1.6.0.0", "1.6.5.0"));
      assertTrue(BackupHelper.shouldAllowRestore(ext, false, "1.7.0.0", "1.8.0.0"));
    }
  }

  private static String file(DeviceApplication device, String path)
  {
    byte[] content = device.getFile(path);
    // A missing file reads as "", so a file appearing or vanishing changes the comparison.
    return content == null ? "" : new String(content, StandardCharsets.UTF_8);
  }
}
