package com.prirara.nE2Link.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prirara.nE2Link.BNanoLogService;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.DeviceFixture;
import com.prirara.nE2Link.notifications.BLogFetchNotification;

import java.io.File;
import java.nio.file.Files;

import javax.baja.job.BJobService;
import javax.baja.job.BJobState;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BMonth;
import javax.baja.sys.BString;
import javax.baja.sys.Sys;

import org.junit.jupiter.api.Test;

/** The controller's log read into the station by the log service's actions and the log job. */
class LogRetrievalTest
{
  @Test
  void theLogJobReadsTheControllersLogFileIntoTheStation()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      BNe2DeviceExt ext = fixture.connect("nano");
      // The log service is looked up by its name on the controller.
      BNanoLogService logService = (BNanoLogService)ext.doGetNanoComponentByName(BString.make("Log"));

      // the log service asks the user interface to fetch the log for the extension
      BLogFilter filter = (BLogFilter)logService.getActionParameterDefault(BNanoLogService.dumpLog);
      // The dumpLog parameter's default already points at this extension.
      assertEquals(ext.getHandleOrd(), filter.getControllerOrd());
      // Dumping does not read the log itself; it only raises a BLogFetchNotification for the user
      // interface.
      logService.doDumpLog(filter, null);
      assertTrue(fixture.notifications.stream().anyMatch(notification -> notification instanceof BLogFetchNotification));

      // which runs the job on a copy of the filter; newest entries first
      BRetrieveLogDataJob job = run(new BRetrieveLogDataJob((BLogFilter)filter.newCopy()));
      assertEquals(BJobState.success, job.getJobState());
      // Entries come newest first, so the first line is the latest login and the last line is the
      // controller start.
      String[] lines = job.getResultAsString().getString().split("\n");
      assertTrue(lines[0].endsWith("[iFNet] [Normal] Login of admin"));
      assertEquals("01.01.2026 00:00:00.000 [System] [Normal] Controller started", lines[lines.length - 1]);
      // dumpToFile returns a station file ord; dropping "file:^" leaves the path relative to the
      // station home. The file holds tab-separated fields.
      File dump = new File(Sys.getStationHome(), job.dumpToFile().getString().replace("file:^", ""));
      assertTrue(Files.readString(dump.toPath()).contains("\tiFNet\tWarning\tLogin refused for guest\t"));

      // by severity, and by time: the last 24 hours leave out the entries of 2026-01-01
      filter.setSeverity(BLogSeverityEnum.Warning);
      // Each run gets its own copy, because the same filter is changed between runs.
      assertEquals("01.01.2026 00:00:05.000 [iFNet] [Warning] Login refused for guest\n",
        run(new BRetrieveLogDataJob((BLogFilter)filter.newCopy())).getResultAsString().getString());
      String lastDay = run(new BRetrieveLogDataJob((BLogFilter)logService.getActionParameterDefault(BNanoLogService.dumpLogForLast24h)))
        .getResultAsString().getString();
      assertTrue(lastDay.contains("Login of admin"));
      assertFalse(lastDay.contains("2026 00:00:0"));

      // a start time with no end time keeps every entry from the start on
      filter.setSeverity(BLogSeverityEnum.All);
      filter.setStartTime(BAbsTime.make(2025, BMonth.december, 1));
      // A start before every entry, with severity All, gives the same text as the unfiltered first
      // run.
      assertEquals(job.getResultAsString(), run(new BRetrieveLogDataJob((BLogFilter)filter.newCopy())).getResultAsString());

      // a controller that is not connected has no log to give
      ext.doDisconnect(null);
      job = run(new BRetrieveLogDataJob((BLogFilter)filter.newCopy()));
      assertEquals(BJobState.failed, job.getJobState());
      // The failure names the address and port that could not be reached.
      assertTrue(job.readLog().getString().contains("Not connected to 127.0.0.1:" + fixture.device.getPort()));
    }
  }

  /**
   * Submits the job and waits until it is complete. Success or failure is left for the caller to
   * check.
   */
  private static BRetrieveLogDataJob run(BRetrieveLogDataJob job)
    throws InterruptedException
  {
    BJobService.getService().submit(job, null);
    assertTrue(DeviceFixture.waitFor(() -> job.getJobState().isComplete()));
    return job;
  }
}
