package com.prirara.nE2Link.ui.jobs.backup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prirara.nE2Link.BNanoComponent;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.DeviceFixture;
import com.prirara.nE2Link.actions.BBackupRestoreArgs;
import com.prirara.nE2Link.ui.NanoBackupsTableModel;
import com.prirara.nE2Link.ui.fieldEditors.Widgets;
import com.prirara.stubs.device.DeviceApplication;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BString;
import javax.baja.sys.Subscriber;
import javax.baja.ui.BDialog;
import javax.baja.workbench.BWbShell;

import org.json.JSONObject;

import org.junit.jupiter.api.Test;

/** The backup manager on a controller's backup service: create, list, download, delete, restore. */
class BackupManagerTest
{
  @Test
  void createListDownloadDeleteAndRestoreBackups()
    throws Exception
  {
    // The stub's own data file is read, changed and handed to the fixture as a stream, so other
    // tests keep the data as shipped.
    JSONObject data = new JSONObject(Files.readString(Paths.get("stubs/device/app.json")));
    data.put("backupMillis", 2000);
    try (DeviceFixture fixture = new DeviceFixture(new ByteArrayInputStream(data.toString().getBytes(StandardCharsets.UTF_8)), new BBacnetDevice()))
    {
      BNe2DeviceExt ext = fixture.connect("nano");
      DeviceApplication device = fixture.device.getApplication();
      BNanoComponent backups = (BNanoComponent)ext.doGetNanoComponentByName(BString.make("Backups"));
      BNanoBackupManager manager = new BNanoBackupManager();
      new BWbShell().setActiveView(manager);
      manager.loadValue(backups);
      // the view's changes of the backup service, in order; this subscriber is told after the view
      List<String> changes = new CopyOnWriteArrayList<>();
      new Subscriber()
      {
        @Override
        public void event(BComponentEvent event)
        {
          if (event.getId() == BComponentEvent.PROPERTY_CHANGED)
          {
            // Records the value read back from the component when the event arrives, so a later
            // "=none" means the slot went back to none.
            changes.add(event.getSlotName() + "=" + backups.get(event.getSlotName()));
          }
        }
      }.subscribe(backups);

      // the station's backups (the one the module ships) above, none on the controller below; the
      // first local row is picked a moment after the view opens
      assertEquals(1, manager.localBackupsModel.getRowCount());
      assertEquals(0, manager.onDeviceBackupsModel.getRowCount());
      // waitFor returns false when the condition does not hold in time; the assertion turns that
      // into a failure.
      assertTrue(DeviceFixture.waitFor(() -> manager.restoreCmd.isEnabled()));
      // Download needs a row of the controller's table, and none is picked yet.
      assertFalse(manager.downloadBackupCmd.isEnabled());

      // create: the controller's backup service runs and the table lists its backup when it is done
      manager.backupCmd.invoke();
      assertTrue(DeviceFixture.waitFor(() -> manager.onDeviceBackupsModel.getRowCount() == 1));
      assertEquals("Backup_100001", manager.onDeviceBackupsModel.getValueAt(0, 0));
      // a second one would overwrite it: answered No, nothing is started
      BDialog.addHeadlessAnswer("No");
      manager.backupCmd.invoke();
      // Exactly one CreateBackup call shows that the second invoke started nothing after No.
      assertEquals(1, device.getInvocations().stream().filter(invocation -> invocation.equals("Backups.CreateBackup(null)")).count());

      // download: a name with a character a folder name cannot have is refused, trailing blanks
      // are dropped
      manager.onDeviceBackupsTable.clickCell(0, 0, 1);
      assertTrue(manager.downloadBackupCmd.isEnabled());
      BDialog.addHeadlessAnswer(dialog -> answer(dialog, "bad:name"));
      manager.downloadBackupCmd.invoke();
      // A refused name adds no row to the station's table.
      assertEquals("Invalid Name", BDialog.getLastOpened().getTitle());
      assertEquals(1, manager.localBackupsModel.getRowCount());
      // The tab and blank are trimmed, so the row below is found as "nightly".
      BDialog.addHeadlessAnswer(dialog -> answer(dialog, "nightly \t"));
      manager.downloadBackupCmd.invoke();
      // The download is over when the view sets its download slot back to none.
      assertTrue(DeviceFixture.waitFor(() -> changes.contains("download=none")));
      assertTrue(row(manager.localBackupsModel, "nightly") >= 0);

      // delete the downloaded one, picked in the station's table
      manager.localBackupsTable.clickCell(row(manager.localBackupsModel, "nightly"), 0, 1);
      // A local row is picked, so download, which needs a controller row, turns off.
      assertFalse(manager.downloadBackupCmd.isEnabled());
      BDialog.addHeadlessAnswer("Yes");
      manager.deleteBackupCmd.invoke();
      // Checked through the device extension's backup list, not the table, which is reloaded after
      // the delete.
      assertFalse(ext.getBackups(new BBackupRestoreArgs(false)).getString().contains("nightly"));
      // the delete refreshed the shell, which loaded the view again; it picks its first local row
      assertTrue(DeviceFixture.waitFor(() -> manager.restoreCmd.isEnabled()));
      assertEquals(-1, row(manager.localBackupsModel, "nightly"));

      // restore the controller's backup: restore options OK, then confirmed
      manager.onDeviceBackupsTable.clickCell(0, 0, 1);
      // The first answer is for the restore options and the second for the confirmation, in that
      // order.
      BDialog.addHeadlessAnswer("OK");
      BDialog.addHeadlessAnswer("Yes");
      manager.restoreCmd.invoke();
      assertTrue(DeviceFixture.waitFor(() -> changes.contains("restore=none")));
      assertTrue(device.getInvocations().contains("Backups.RestoreBackup(null)"));
    }
  }

  /**
   * Returns the first row whose first column equals the name exactly, or -1 when no row does.
   */
  private static int row(NanoBackupsTableModel model, String backupName)
  {
    for (int row = 0; row < model.getRowCount(); row++)
    {
      if (model.getValueAt(row, 0).equals(backupName))
      {
        return row;
      }
    }
    return -1;
  }

  /** Types the name into the download dialog and presses OK. */
  private static void answer(BDialog dialog, String name)
  {
    Widgets.field(dialog).setText(name);
    dialog.pressButton("OK");
  }
}
