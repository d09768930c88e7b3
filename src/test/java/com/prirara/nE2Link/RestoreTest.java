package com.prirara.nE2Link;

import static com.prirara.nE2Link.BackupTest.SHIPPED_BACKUP;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prirara.nE2Link.actions.BBackupRestoreArgs;
import com.prirara.nE2Link.utils.BRestoreStatus;
import com.prirara.stubs.device.DeviceApplication;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.sys.BString;

import org.json.JSONObject;

import org.junit.jupiter.api.Test;

/** A restore of one controller, from a backup in the station or on the controller. */
class RestoreTest
{
  private static final String CONFIG = "/configs/framework.core.config.json";
  private static final String NETWORK_CONFIG = "/configs/framework.core.ifnet.config.json";

  @Test
  void aBackupIsRestoredWithOrWithoutTheNetworkSettings()
    throws Exception
  {
    // The controller starts from the changed application, so its network settings differ from the
    // shipped backup's and each restore's effect shows.
    try (DeviceFixture fixture = new DeviceFixture(application(), new BBacnetDevice()))
    {
      BNe2DeviceExt ext = fixture.connect("nano");
      DeviceApplication device = fixture.device.getApplication();
      BNanoComponent backups = (BNanoComponent)ext.doGetNanoComponentByName(BString.make("Backups"));
      backups.invoke(backups.getAction("CreateBackup"), null, null);
      // The backup made here is the one restored below as Backup_100001. Its manifest appears once
      // the controller has finished it.
      assertTrue(DeviceFixture.waitFor(() -> device.getFile("/system/backup/manifest.yml") != null));

      // the backup the module ships, with its network settings; the backup has no OS update, so
      // the station's image of its OS version goes along
      ext.doRestoreBackup(new BBackupRestoreArgs(SHIPPED_BACKUP + ":true", false, false, null));
      assertTrue(file(device, CONFIG).contains("backup of 2026-01-01"));
      // Port 88 belongs to the shipped backup. The trailing newline is needed because "\"port\":
      // 8088" also begins with "\"port\": 88".
      assertTrue(file(device, NETWORK_CONFIG).contains("\"port\": 88\n"));
      assertTrue(file(device, "/system/update/update.bin").startsWith("OS image 1.8.0.0"));
      // After a successful restore the slot returns to none, and the restore folder and indicator
      // are gone.
      assertEquals(BRestoreStatus.none, backups.get("restore"));
      assertTrue(device.listFiles("/system/restore").isEmpty());
      assertNull(device.getFile("/system/restore_indicator"));

      // the controller's own backup, made before
      ext.doRestoreBackup(new BBackupRestoreArgs("Backup_100001:true", true, false, null));
      assertTrue(file(device, CONFIG).contains("\"Nano Stand-in\""));
      // The controller's own backup brings back the port 8088 it had when it was made.
      assertTrue(file(device, NETWORK_CONFIG).contains("\"port\": 8088"));

      // without the network settings the controller keeps its own
      ext.doRestoreBackup(new BBackupRestoreArgs(SHIPPED_BACKUP + ":false", false, false, null));
      // ":false" after the backup name leaves the network settings out of the restore.
      assertTrue(file(device, CONFIG).contains("backup of 2026-01-01"));
      assertTrue(file(device, NETWORK_CONFIG).contains("\"port\": 8088"));
      assertTrue(file(device, "/log/logs.txt").contains("[Backup] [Normal] Backup restored"));
    }
  }

  /** The stand-in's application with network settings other than the shipped backup's. */
  private static ByteArrayInputStream application()
    throws Exception
  {
    // Read relative to the working directory, so the tests must run from the project folder.
    JSONObject data = new JSONObject(Files.readString(Paths.get("stubs/device/app.json")));
    data.put("backupMillis", 300);
    // Port 8088, unlike the shipped backup's 88, so a restore with network settings visibly
    // changes it.
    data.getJSONObject("files").put(NETWORK_CONFIG, "{\n  \"port\": 8088\n}\n");
    return new ByteArrayInputStream(data.toString().getBytes(StandardCharsets.UTF_8));
  }

  private static String file(DeviceApplication device, String path)
  {
    byte[] content = device.getFile(path);
    return content == null ? "" : new String(content, StandardCharsets.UTF_8);
  }
}
