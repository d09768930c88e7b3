/*
 * Covers the three ways a connection ends: an explicit doDisconnect, the auto-disconnect timer
 * with and without its warning, and a controller that stops answering. Each ends in the
 * permanentlyDisconnected status. The tests count deviceDisconnected notifications to tell a
 * dropped connection from one ended on purpose. Disconnects that run on the extension's worker are
 * awaited with waitFor instead of being checked right away.
 */
package com.prirara.nE2Link;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prirara.nE2Link.notifications.BDisconnectNotification;
import com.prirara.nE2Link.notifications.BMessageTypeEnum;
import com.prirara.nE2Link.services.BAutoDisconnectSettings;
import com.prirara.nE2Link.utils.BConnectionStatus;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.driver.util.BPollFrequency;
import javax.baja.sys.BRelTime;

import org.junit.jupiter.api.Test;

class DisconnectTest
{
  @Test
  void disconnectEndsTheSessionAndClearsTheApplication()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      fixture.connect("nano");
      fixture.ext.doDisconnect(null);
      assertFalse(fixture.ext.isConnected().getBoolean());
      // Root is removed, so the mirrored application does not outlive the session.
      assertNull(fixture.ext.get("Root"));
      assertEquals(BConnectionStatus.permanentlyDisconnected, fixture.ext.getConfig().getCommunicationSettings().getStatus());
      // The activity text follows the status.
      assertEquals("Permanently Disconnected", fixture.ext.getActivity());
      // a disconnect the user asks for is no dropped connection
      assertEquals(0, dropNotifications(fixture));
    }
  }

  @Test
  void autoDisconnectWarnsFirstUnlessTheWarningTimeIsZero()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      // Disconnects after 3000 ms with a 300 ms warning; these settings are in place before the
      // connect.
      fixture.ext.setAutoDisconnectSettings(settings(3000, 300));
      fixture.connect("nano");
      // While the warning is pending the extension is still connected, which is why isConnected is
      // checked only after this flag turns true.
      assertTrue(DeviceFixture.waitFor(() -> fixture.ext.getIsAboutToDisconnect()));
      assertTrue(fixture.ext.isConnected().getBoolean());
      assertTrue(fixture.notifications.stream().anyMatch(n -> n instanceof BDisconnectNotification));
      // the disconnect runs on the extension's worker: done when the status says so
      assertTrue(DeviceFixture.waitFor(() -> fixture.ext.getConfig().getCommunicationSettings().getStatus() == BConnectionStatus.permanentlyDisconnected));
      assertFalse(fixture.ext.isConnected().getBoolean());

      // Cleared so that the next check sees only notifications from the second connection.
      fixture.notifications.clear();
      // With zero warning time, the disconnect comes without a BDisconnectNotification.
      fixture.ext.setAutoDisconnectSettings(settings(3000, 0));
      fixture.connect("nano");
      assertTrue(DeviceFixture.waitFor(() -> !fixture.ext.isConnected().getBoolean()));
      assertFalse(fixture.notifications.stream().anyMatch(n -> n instanceof BDisconnectNotification));
    }
  }

  @Test
  void aControllerThatStopsAnsweringIsADroppedConnection()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      // a second extension that asked not to be told when its connection drops
      BNe2DeviceExt quiet = StationFixture.addDevice(fixture.station, "quiet", new BBacnetDevice());
      BConnectionDataArg quietly = fixture.connectionData("nano");
      // Because this extension turned notification off, two extensions disconnect but only one
      // deviceDisconnected notification is counted.
      quietly.setNotifyOnConnectionDrop(false);
      // Both extensions poll fast, so their polls soon find the controller gone.
      quiet.setPollFrequency(BPollFrequency.fast);
      quiet.doConnectIp(quietly, null);
      fixture.ext.setPollFrequency(BPollFrequency.fast);
      fixture.connect("nano");

      // Stopping the controller, instead of disconnecting, is what makes this a dropped
      // connection.
      fixture.device.stop();
      assertTrue(DeviceFixture.waitFor(() -> !fixture.ext.isConnected().getBoolean() && !quiet.isConnected().getBoolean()));
      assertEquals(BConnectionStatus.permanentlyDisconnected, fixture.ext.getConfig().getCommunicationSettings().getStatus());
      assertEquals(BConnectionStatus.permanentlyDisconnected, quiet.getConfig().getCommunicationSettings().getStatus());
      assertEquals(1, dropNotifications(fixture));
    }
  }

  /**
   * Builds auto-disconnect settings from milliseconds: the time until the disconnect and the
   * warning time before it.
   */
  private static BAutoDisconnectSettings settings(long disconnectMillis, long warningMillis)
  {
    BAutoDisconnectSettings settings = new BAutoDisconnectSettings();
    settings.setDisconnectTime(BRelTime.make(disconnectMillis));
    settings.setDisconnectWarningTime(BRelTime.make(warningMillis));
    return settings;
  }

  /**
   * Counts the notifications whose messageType is deviceDisconnected, the kind fired for a dropped
   * connection.
   */
  private static long dropNotifications(DeviceFixture fixture)
  {
    return fixture.notifications.stream().filter(n -> BMessageTypeEnum.deviceDisconnected.equals(n.get("messageType"))).count();
  }
}
