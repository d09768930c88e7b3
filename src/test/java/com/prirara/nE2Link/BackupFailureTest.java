package com.prirara.nE2Link;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prirara.nE2Link.actions.BBackupRestoreArgs;
import com.prirara.nE2Link.notifications.BMessageTypeEnum;

import java.io.File;

import javax.baja.sys.BBoolean;
import javax.baja.sys.Sys;

import org.junit.jupiter.api.Test;

/** Backups that are not there, and the controller's backups without a connection. */
class BackupFailureTest
{
  @Test
  void whatIsNotThereIsNotDeletedAndWithoutConnectionNothingIsFetched()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      BNe2DeviceExt ext = fixture.ext;
      // Not connected yet: deleting a local backup that does not exist returns FALSE rather than
      // throwing.
      assertEquals(BBoolean.FALSE, ext.doDeleteBackup(new BBackupRestoreArgs("noSuchBackup", false)));

      // the controller's backups need a connection; the user is told
      assertTrue(BackupTest.backups(ext, true).isEmpty());
      ext.doDownloadBackup(new BBackupRestoreArgs("second", true));
      assertFalse(new File(Sys.getStationHome(), "nE2Link/nanoEdgeEngine/backup/second").exists());
      // The listing and the download each report the missing connection once, hence 2.
      assertEquals(2, fixture.notifications.stream().filter(notification -> notification.get("messageType") == BMessageTypeEnum.deviceDisconnected).count());

      // a controller without a backup deletes none
      fixture.connect("nano");
      // The one-argument form targets the controller. With no backup there, it returns FALSE.
      assertEquals(BBoolean.FALSE, ext.doDeleteBackup(new BBackupRestoreArgs(true)));
    }
  }
}
