package com.prirara.nE2Link.ui.jobs.backup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.DeviceFixture;
import com.prirara.nE2Link.actions.BBackupRestoreArgs;
import com.prirara.nE2Link.jobs.IStatusJob;
import com.prirara.nE2Link.services.BNe2LinkService;
import com.prirara.nE2Link.ui.services.BNe2LinkServiceView;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.ui.BDialog;

import org.junit.jupiter.api.Test;

/** The backup dialog of the link service view: a backup job for the chosen controllers, with its progress. */
class BackupJobDialogTest
{
  @Test
  void startRunsTheBackupJobAndShowsItsProgressCloseRemovesIt()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      BNe2DeviceExt ext = fixture.connect("nano");
      BNe2LinkServiceView view = new BNe2LinkServiceView();
      view.loadValue(Sys.getService(BNe2LinkService.TYPE));
      // The extension's parent is the device row the job backs up.
      BComponent[] devices = { (BComponent)ext.getParent() };
      int backupsBefore = backups(ext);

      // closed from the window frame before starting: no backup, the job is gone again
      List<BBackupJobDialog> opened = new ArrayList<>();
      BDialog.addHeadlessAnswer(dialog -> opened.add((BBackupJobDialog)dialog));
      // Closing from the frame makes open return 0; the Close button below gives 2.
      assertEquals(0, BBackupJobDialog.open(view, devices, null));
      // The job is removed from the component tree, so its parent is null.
      assertNull(opened.get(0).job.getParent());
      assertEquals(backupsBefore, backups(ext));

      // started: the device row follows the job until it is done, the progress reaches 100 %
      BDialog.addHeadlessAnswer(dialog ->
      {
        BBackupJobDialog jobDialog = (BBackupJobDialog)dialog;
        opened.add(jobDialog);
        assertEquals("Device", jobDialog.model.getValueAt(0, 0));
        try
        {
          // the job's first run, without devices, is over before a user could press Start
          assertTrue(DeviceFixture.waitFor(() -> jobDialog.job.getJobState().isComplete()));
          jobDialog.startButton.press();
          // the job looks at its devices every 5 seconds
          assertTrue(DeviceFixture.waitFor(() -> "100 %".equals(jobDialog.progressLabel.getText()), 30000));
        }
        catch (InterruptedException e)
        {
          // The answer handler cannot throw a checked exception, so the interruption is wrapped.
          throw new IllegalStateException(e);
        }
        // Start stays disabled once the job has run.
        assertFalse(jobDialog.startButton.isEnabled());
        // The last column of the device row holds the job's state for it.
        assertEquals("Finished_Successfully", String.valueOf(jobDialog.model.getValueAt(0, jobDialog.model.getColumnCount() - 1)));
        dialog.pressButton("Close");
      });
      assertEquals(2, BBackupJobDialog.open(view, devices, null));
      assertEquals(backupsBefore + 1, backups(ext));
      // closing removed the status the job put on the extension
      assertNull(ext.getProperty(((IStatusJob)opened.get(1).job).getStatusPropName()));
    }
  }

  private static int backups(BNe2DeviceExt ext)
  {
    String backups = ext.getBackups(new BBackupRestoreArgs(false)).getString();
    // An empty list counts as 0, since "".split("\n") would give one empty element.
    return backups.isEmpty() ? 0 : backups.split("\n").length;
  }
}
