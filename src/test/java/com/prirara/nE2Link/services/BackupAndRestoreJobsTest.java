package com.prirara.nE2Link.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prirara.nE2Link.BConnectionDataArg;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.DeviceFixture;
import com.prirara.nE2Link.StationFixture;
import com.prirara.nE2Link.jobs.backup.BBackupStatusEnum;
import com.prirara.nE2Link.jobs.backup.BNanoBackupJob;
import com.prirara.nE2Link.jobs.backup.BNanoBackupParam;
import com.prirara.nE2Link.jobs.restore.BNanoRestoreJob;
import com.prirara.nE2Link.jobs.restore.BNanoRestoreParam;
import com.prirara.nE2Link.jobs.restore.BRestoreStatusEnum;
import com.prirara.nE2Link.security.BNanoPassword;
import com.prirara.nE2Link.utils.BBackupFile;
import com.prirara.nE2Link.utils.BFileTransfer;
import com.prirara.nE2Link.utils.FileUtil;
import com.prirara.stubs.device.DeviceStandIn;

import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.job.BJob;
import javax.baja.job.BJobState;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;

import org.junit.jupiter.api.Test;

/** The link service's jobs that back up and restore several controllers. */
class BackupAndRestoreJobsTest
{
  /**
   * A backup already in the station's backup folder. It is the one restored below, and its config
   * contains "backup of 2026-01-01".
   */
  private static final String SHIPPED_BACKUP = "nE2-StandIn_SN100001_127.0.0.1_20260101_0000";

  @Test
  void jobsBackUpAndRestoreSeveralControllersAndReportEachOnesStatus()
    throws Exception
  {
    // a backup takes the stand-in six seconds; the job looks at the backup's state every four and a
    // half seconds until it sees it running
    try (DeviceFixture fixture = new DeviceFixture())
    {
      DeviceStandIn second = new DeviceStandIn(Paths.get("stubs/device/app.json"), 0);
      try
      {
        // A serial of its own gives its backup a name apart from the first controller's (SN100002
        // against SN100001).
        second.getApplication().setValue("Platform", "serialNumber", 100002.0);
        // the first controller connected, the second one known to the station but not connected
        BNe2DeviceExt first = fixture.connect("nano");
        BNe2DeviceExt other = StationFixture.addDevice(fixture.station, "device2", new BBacnetDevice());
        // Connected once and disconnected, so the station knows the controller but has no
        // connection. The job must connect by itself and leave it disconnected afterwards.
        other.doConnectIp(connectionData(second.getPort(), "nano"), null);
        other.doDisconnect(null);
        BNe2LinkService service = (BNe2LinkService)Sys.getService(BNe2LinkService.TYPE);
        BComponent[] devices = { (BComponent)first.getParent(), (BComponent)other.getParent() };

        // Submitting returns an ord to the job, resolved against the station.
        BNanoBackupJob backupJob = (BNanoBackupJob)service.submitBackupJob(new BNanoBackupParam(devices)).get(fixture.station);
        waitForEnd(backupJob);
        assertEquals(BJobState.success, backupJob.getJobState());
        assertEquals("NanoBackupJobStatus", backupJob.getStatusPropName());
        assertEquals(BBackupStatusEnum.Finished_Successfully, first.get(backupJob.getStatusPropName()));
        assertEquals(BBackupStatusEnum.Finished_Successfully, other.get(backupJob.getStatusPropName()));
        // each controller's backup downloaded into the station under its own name
        List<String> names = backupNames();
        // Three backups: the one already present plus one new backup per controller.
        assertEquals(3, names.size());
        assertTrue(names.stream().anyMatch(name -> name.startsWith("nE2-StandIn_SN100001_127.0.0.1_") && !name.equals(SHIPPED_BACKUP)));
        assertTrue(names.stream().anyMatch(name -> name.startsWith("nE2-StandIn_SN100002_127.0.0.1_")));
        // the connections are as they were
        assertTrue(first.isConnected().getBoolean());
        assertFalse(other.isConnected().getBoolean());

        // a restore to both, the second controller's stored password now wrong
        other.getConfig().getAuthenticationSettings().getUser().setPassword(BNanoPassword.make("wrong"));
        // The second controller's password is now wrong. It fails with Failed_Authenticating,
        // while the first is still restored: one failure does not stop the others.
        BNanoRestoreJob restoreJob = (BNanoRestoreJob)service.submitRestoreJob(new BNanoRestoreParam(devices, SHIPPED_BACKUP, true))
          .get(fixture.station);
        waitForEnd(restoreJob);
        assertEquals(BRestoreStatusEnum.Finished_Successfully, first.get(restoreJob.getStatusPropName()));
        assertEquals(BRestoreStatusEnum.Failed_Authenticating, other.get(restoreJob.getStatusPropName()));
        assertTrue(config(fixture.device).contains("backup of 2026-01-01"));
        // The failed controller's config stays as it was.
        assertFalse(config(second).contains("backup of 2026-01-01"));
        assertTrue(first.isConnected().getBoolean());
        assertFalse(other.isConnected().getBoolean());
        // the restore leaves nothing but the backups in the backup folder
        assertEquals(names, backupNames());

        // a restore to both while both are connected (one address, two ports)
        new BFileTransfer(first).filePut("/configs", "framework.core.config.json", "{}".getBytes(StandardCharsets.UTF_8));
        other.doConnectIp(connectionData(second.getPort(), "nano"), null);
        restoreJob = (BNanoRestoreJob)service.submitRestoreJob(new BNanoRestoreParam(devices, SHIPPED_BACKUP, true)).get(fixture.station);
        waitForEnd(restoreJob);
        assertEquals(BRestoreStatusEnum.Finished_Successfully, first.get(restoreJob.getStatusPropName()));
        assertEquals(BRestoreStatusEnum.Finished_Successfully, other.get(restoreJob.getStatusPropName()));
        assertTrue(config(fixture.device).contains("backup of 2026-01-01"));
        assertTrue(config(second).contains("backup of 2026-01-01"));
        // A restore adds no files to the backup folder and removes none.
        assertEquals(names, backupNames());
      }
      finally
      {
        second.stop();
      }
    }
  }

  /**
   * Always logs in as admin on 127.0.0.1.
   */
  private static BConnectionDataArg connectionData(int port, String password)
  {
    BConnectionDataArg arg = new BConnectionDataArg();
    arg.setIpAddress("127.0.0.1");
    arg.setPort(port);
    arg.setUserName("admin");
    arg.setPassword(BNanoPassword.make(password));
    return arg;
  }

  /** Waits for the job to end; its own waits take five seconds a round. */
  private static void waitForEnd(BJob job)
    throws InterruptedException
  {
    // Allows 90 seconds, since the job's own waits take about five seconds a round.
    for (long end = System.currentTimeMillis() + 90000; System.currentTimeMillis() < end && !job.getJobState().isComplete(); )
    {
      Thread.sleep(100);
    }
    assertTrue(job.getJobState().isComplete());
  }

  /** The names of the backups in the station's backup folder. */
  private static List<String> backupNames()
  {
    return FileUtil.getBackupsFromFolder("nE2-StandIn").getBackupFiles().stream()
      .map(BBackupFile::getBackupName).collect(Collectors.toList());
  }

  private static String config(DeviceStandIn device)
  {
    return new String(device.getApplication().getFile("/configs/framework.core.config.json"), StandardCharsets.UTF_8);
  }
}
