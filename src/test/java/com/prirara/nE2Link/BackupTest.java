/*
 * Drives one backup through its whole life against the controller the fixture runs. The Backups
 * component's CreateBackup action makes the backup on the controller, and doGetBackups lists it
 * either from the controller or from the station home. doDownloadBackup copies its files into a
 * named folder, and doDeleteBackup removes first the local copy and then the controller's. The
 * steps share one fixture and must run in this order, since each one needs the files the step
 * before it left behind.
 */
package com.prirara.nE2Link;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prirara.nE2Link.actions.BBackupRestoreArgs;
import com.prirara.nE2Link.utils.BBackupFile;
import com.prirara.nE2Link.utils.BListOfBackupFiles;
import com.prirara.stubs.device.DeviceApplication;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BString;
import javax.baja.sys.Sys;

import org.json.JSONObject;

import org.junit.jupiter.api.Test;

/** A backup of one controller: made on the controller, listed, downloaded into the station, deleted. */
class BackupTest
{
  /**
   * The local listing must show this folder next to the downloaded one, with the timestamp given
   * in the assertion, so this folder must already be in the station home before any download.
   */
  static final String SHIPPED_BACKUP = "nE2-StandIn_SN100001_127.0.0.1_20260101_0000";

  @Test
  void aBackupMadeOnTheControllerIsListedDownloadedAndDeleted()
    throws Exception
  {
    // With 1000 ms per backup, the manifest appears only after a delay, so the test polls for it
    // instead of checking right away.
    try (DeviceFixture fixture = new DeviceFixture(application(1000), new BBacnetDevice()))
    {
      BNe2DeviceExt ext = fixture.connect("nano");
      DeviceApplication device = fixture.device.getApplication();
      // With onDevice true the listing asks the controller; it must start empty so that the count
      // of one below comes only from this test's backup.
      assertTrue(backups(ext, true).isEmpty());

      BNanoComponent backups = (BNanoComponent)ext.doGetNanoComponentByName(BString.make("Backups"));
      backups.invoke(backups.getAction("CreateBackup"), null, null);
      // The test does not assume the backup is finished when invoke returns; waitFor checks every
      // 50 ms for up to twenty seconds until the manifest exists.
      assertTrue(DeviceFixture.waitFor(() -> device.getFile("/system/backup/manifest.yml") != null));

      // the controller's backup, its date read from its manifest
      List<BBackupFile> onDevice = backups(ext, true);
      assertEquals(1, onDevice.size());
      assertEquals("Backup_100001", onDevice.get(0).getBackupName());
      assertEquals("nE2-StandIn", onDevice.get(0).getDeviceModel());
      // Only the dd/dd/dddd dd:dd shape is checked, because the time depends on when the test
      // runs; the exact value is compared later against the downloaded copy.
      assertTrue(onDevice.get(0).getTimestamp().matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));

      // downloaded into the station home, next to the backup the module ships
      ext.doDownloadBackup(new BBackupRestoreArgs("first", true));
      // The download goes into a folder named by the first argument, under
      // nE2Link/nanoEdgeEngine/backup in the station home.
      File folder = new File(Sys.getStationHome(), "nE2Link/nanoEdgeEngine/backup/first");
      // Comparing the bytes shows that both files are copied unchanged from the controller's
      // backup directory.
      assertArrayEquals(device.getFile("/system/backup/manifest.yml"), Files.readAllBytes(new File(folder, "manifest.yml").toPath()));
      assertArrayEquals(device.getFile("/system/backup/framework.core.config.json"), Files.readAllBytes(new File(folder, "framework.core.config.json").toPath()));
      List<BBackupFile> local = backups(ext, false);
      // Two entries, so the local listing also includes a folder this extension never downloaded.
      assertEquals(2, local.size());
      // The downloaded copy keeps the timestamp the controller listed for it.
      assertTrue(local.stream().anyMatch(backup -> backup.getBackupName().equals("first") && backup.getTimestamp().equals(onDevice.get(0).getTimestamp())));
      assertTrue(local.stream().anyMatch(backup -> backup.getBackupName().equals(SHIPPED_BACKUP) && backup.getTimestamp().equals("01/01/2026 00:00")));

      // With false, the delete acts on the station-side folder, as the check after it shows;
      // success returns BBoolean.TRUE.
      assertEquals(BBoolean.TRUE, ext.doDeleteBackup(new BBackupRestoreArgs("first", false)));
      assertFalse(folder.exists());
      // The one-argument form with true deletes the controller's backup; afterwards its manifest
      // is gone and the controller lists nothing.
      assertEquals(BBoolean.TRUE, ext.doDeleteBackup(new BBackupRestoreArgs(true)));
      assertNull(device.getFile("/system/backup/manifest.yml"));
      assertTrue(backups(ext, true).isEmpty());
    }
  }

  /** The stand-in's application, its backups taking the given time. */
  static ByteArrayInputStream application(long backupMillis)
    throws Exception
  {
    // Reads the same application file the default fixture uses and only adds backupMillis, so the
    // backup duration is the only difference.
    JSONObject data = new JSONObject(Files.readString(Paths.get("stubs/device/app.json")));
    data.put("backupMillis", backupMillis);
    return new ByteArrayInputStream(data.toString().getBytes(StandardCharsets.UTF_8));
  }

  /**
   * Returns the controller's backups when onDevice is true and the station-home backups otherwise,
   * by decoding the list string that doGetBackups returns.
   */
  static List<BBackupFile> backups(BNe2DeviceExt ext, boolean onDevice)
    throws Exception
  {
    return BListOfBackupFiles.decodeFromString(ext.doGetBackups(new BBackupRestoreArgs(onDevice)));
  }
}
