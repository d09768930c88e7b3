package com.prirara.nE2Link;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prirara.nE2Link.notifications.BLowMemoryNotification;

import javax.baja.driver.util.BPollFrequency;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BComponent;
import javax.baja.sys.BString;

import org.junit.jupiter.api.Test;

/** The low-memory monitor: free memory below the controller's threshold is reported while connected. */
class LowMemoryTest
{
  @Test
  void freeMemoryBelowTheThresholdIsReportedEachCheckWhileConnected()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      // Fast polling brings the dropped free memory to the station within the wait.
      fixture.ext.setPollFrequency(BPollFrequency.fast);
      BNe2DeviceExt ext = fixture.connect("nano");
      // checked on connect: 8192 free, 1024 the threshold
      assertEquals(0, lowMemoryNotifications(fixture));

      // the Performance component is held subscribed, so the drop reaches the station
      BComponent performance = (BComponent)ext.getNanoComponentByName(BString.make("Performance"));
      fixture.device.setValue("Performance", "availableFrameworkMemory", 512);
      // Waits for the mirrored 512 first; a check before it would still see 8192 and report
      // nothing.
      assertTrue(DeviceFixture.waitFor(() -> ((BStatusNumeric)performance.get("availableFrameworkMemory")).getValue() == 512));
      ext.startCheckingMemory();
      // 512 is below the 1024 threshold: one check, one notification.
      assertEquals(1, lowMemoryNotifications(fixture));

      // once disconnected the check stops
      ext.doDisconnect(null);
      // Disconnected, the same low value is no longer reported.
      ext.startCheckingMemory();
      assertEquals(1, lowMemoryNotifications(fixture));
    }
  }

  private static long lowMemoryNotifications(DeviceFixture fixture)
  {
    return fixture.notifications.stream().filter(notification -> notification instanceof BLowMemoryNotification).count();
  }
}
