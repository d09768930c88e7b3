/*
 * Sends setNanoTime twice and watches the device's Time component and its invocation log. Without
 * the restart flag, the time and the zone are written as a POSIX rule and no RestartDevice call
 * appears. With the flag, RestartDevice(null) is invoked and a London zone shows as a GMT rule.
 */
package com.prirara.nE2Link;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prirara.nE2Link.actions.BNanoTimeChangeArg;
import com.prirara.stubs.device.DeviceApplication;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BMonth;
import javax.baja.timezone.BTimeZone;

import org.junit.jupiter.api.Test;

/** The controller's date and time zone, set from the station. */
class NanoTimeTest
{
  @Test
  void setNanoTimeSetsTheControllersTimeAndZoneAndRestartsItWhenAsked()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      BNe2DeviceExt ext = fixture.connect("nano");
      DeviceApplication controller = fixture.device.getApplication();
      BAbsTime noon = BAbsTime.make(2026, BMonth.march, 1, 12, 0, 0, 0, BTimeZone.getTimeZone("Europe/Rome"));

      ext.setNanoTime(new BNanoTimeChangeArg(noon, "Europe/Rome (CET)", false));
      // the time, then the zone as a POSIX rule
      assertTrue(DeviceFixture.waitFor(() -> "CET-01:00:00CEST-02:00:00,M3.5.0/02:00:00,M10.5.0/03:00:00".equals(controller.getValue("Time", "timezone"))));
      // Noon in Rome under CET is 11:00 UTC; the "11:0" prefix lets the controller clock run up to
      // ten minutes.
      assertTrue(String.valueOf(controller.getValue("Time", "currentTime")).startsWith("2026.03.01 11:0"));
      assertTrue(controller.getInvocations().stream().noneMatch(invocation -> invocation.contains("RestartDevice")));

      // The true flag is what makes the controller restart.
      ext.setNanoTime(new BNanoTimeChangeArg(noon, "Europe/London", true));
      assertTrue(DeviceFixture.waitFor(() -> controller.getInvocations().contains("iFnet.RestartDevice(null)")));
      assertTrue(String.valueOf(controller.getValue("Time", "timezone")).startsWith("GMT"));
      // the station's own time, in whole seconds
      assertEquals(0, ext.getStationCurrentTime().getLong() % 1000);
    }
  }
}
