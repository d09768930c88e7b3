package com.prirara.nE2Link.ui.jobs.restore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.DeviceFixture;
import com.prirara.nE2Link.services.BNe2LinkService;
import com.prirara.nE2Link.ui.services.BNe2LinkServiceView;
import com.prirara.nE2Link.utils.BListOfBackupFiles;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.ui.BDialog;

import org.junit.jupiter.api.Test;

/** The restore dialogs of the link service view: pick a station backup, then the restore job and its status. */
class RestoreJobDialogTest
{
  @Test
  void aChosenBackupIsRestoredByTheJobStartWithoutAChoiceDoesNothing()
    throws Exception
  {
    // The default fixture with the stub's shipped data, which carries one station backup.
    try (DeviceFixture fixture = new DeviceFixture())
    {
      BNe2DeviceExt ext = fixture.connect("nano");
      BNe2LinkService service = (BNe2LinkService)Sys.getService(BNe2LinkService.TYPE);
      BNe2LinkServiceView view = new BNe2LinkServiceView();
      view.loadValue(service);
      List<String> seen = new ArrayList<>();

      // the chooser lists the station's backups; Start with no backup picked goes no further than
      // the restore options, the chooser stays open; then the shipped backup is picked
      BDialog.addHeadlessAnswer(dialog ->
      {
        BRestoreBackupChooserDialog chooser = (BRestoreBackupChooserDialog)dialog;
        seen.add(String.valueOf(chooser.model.getValueAt(0, 0)));
        // This press has no backup picked; the chooser's state is recorded right after it.
        chooser.startButton.press();
        seen.add("still open: " + chooser.isShowing());
        chooser.table.getSelection().select(0);
        chooser.startButton.press();
      });
      // One OK for the restore options that each of the two Start presses opens, taken in queue
      // order.
      BDialog.addHeadlessAnswer("OK");
      BDialog.addHeadlessAnswer("OK");
      // the job dialog: its device row shows the job's status until the restore is done
      BDialog.addHeadlessAnswer(dialog ->
      {
        BRestoreJobDialog jobDialog = (BRestoreJobDialog)dialog;
        try
        {
          // the job's first run, without devices, is over before a user could press Start
          assertTrue(DeviceFixture.waitFor(() -> jobDialog.job.getJobState().isComplete()));
          jobDialog.startButton.press();
          // The last column of the device row holds the job's status.
          seen.add("done: " + DeviceFixture.waitFor(() ->
            "Finished_Successfully".equals(String.valueOf(jobDialog.model.getValueAt(0, jobDialog.model.getColumnCount() - 1))), 30000));
        }
        catch (InterruptedException e)
        {
          // The answer is a lambda that cannot throw the checked exception, so it is wrapped.
          throw new IllegalStateException(e);
        }
        dialog.pressButton("Close");
      });
      // The chooser gets the device extension's parent and the station's backups, decoded from the
      // service's string.
      BRestoreBackupChooserDialog.open(view, new BComponent[] { (BComponent)ext.getParent() },
        BListOfBackupFiles.decodeFromString(service.getBackups()), null);

      // The order proves that the chooser listed the backup, stayed open after the empty Start,
      // and the job finished.
      assertEquals(List.of("nE2-StandIn_SN100001_127.0.0.1_20260101_0000", "still open: true", "done: true"), seen);
      assertTrue(fixture.device.getApplication().getInvocations().contains("Backups.RestoreBackup(null)"));
    }
  }
}
