/*
 * Checks how the extension connects to the controller the fixture runs. It covers IP and USB,
 * right and wrong passwords, remembering settings or not, reloading the application or not, a
 * connection limit, a default password and emergency mode. Each test builds its own DeviceFixture
 * and closes it, which disconnects and stops both the station and the controller. USB connects
 * reach the fixed USB address through the HttpConnectionFactory redirect property, which is
 * cleared in finally so later tests see no redirect. Results are read from isConnected,
 * getActivity and the notifications the fixture collects.
 */
package com.prirara.nE2Link;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prirara.nE2Link.notifications.BEmergencyModeNotification;
import com.prirara.nE2Link.notifications.BPasswordChangeNotification;
import com.prirara.nE2Link.security.BNanoPassword;
import com.prirara.nE2Link.utils.BConnectionStatus;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.net.HttpConnectionFactory;
import javax.baja.sys.BComponent;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;

import org.junit.jupiter.api.Test;

class ConnectTest
{
  /**
   * The controller's default application data, read directly where a test needs it as a stream or
   * must edit it first.
   */
  private static final Path APPLICATION = Path.of("stubs/device/app.json");

  @Test
  void connectIpLoadsTheControllersApplicationUnderTheExtension()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      BNe2DeviceExt ext = fixture.connect("nano");
      assertTrue(ext.isConnected().getBoolean());
      // Walks Root, Applications and Heating down to Temperature, in the application tree mirrored
      // under the extension.
      BComponent temperature = (BComponent)ext.get("Root").asComponent().get("Applications").asComponent()
        .get("Heating").asComponent().get("Temperature");
      // Only the text before the first space is compared, which leaves out whatever follows the
      // number in the value's string.
      assertEquals("21.5", temperature.get("value").toString().split(" ")[0]);
      // A controller in its normal state must not raise the emergency-mode notification.
      assertFalse(fixture.notifications.stream().anyMatch(n -> n instanceof BEmergencyModeNotification));
    }
  }

  @Test
  void wrongPasswordLeavesItDisconnected()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      try
      {
        fixture.connect("wrong");
      }
      catch (RuntimeException e)
      {
        // after a refused first connect there is no application to check for emergency mode
      }
      // The refused connect leaves the extension disconnected, with the activity Connection failed
      // and a notification titled Wrong Credentials.
      assertFalse(fixture.ext.isConnected().getBoolean());
      assertEquals("Connection failed", fixture.ext.getActivity());
      assertTrue(hasTitle(fixture, "Wrong Credentials"));
    }
  }

  @Test
  void connectUsbReachesTheFixedAddressThroughTheHostsRedirect()
    throws Exception
  {
    // The parent here is a plain BComponent instead of a BBacnetDevice, and the USB connect still
    // succeeds.
    try (DeviceFixture fixture = new DeviceFixture(Files.newInputStream(APPLICATION), new BComponent()))
    {
      // Maps the fixed USB address to the fixture's controller in the form address=host:port, so
      // the connect reaches the local port.
      System.setProperty(HttpConnectionFactory.REDIRECT_PROPERTY, BConnectionDataArg.USB_FIXED_IP + "=127.0.0.1:" + fixture.device.getPort());
      try
      {
        // the USB dialog: the fixed address, the rest from the extension's settings
        BConnectionDataArg usb = (BConnectionDataArg)fixture.ext.getActionParameterDefault(BNe2DeviceExt.connectUsb);
        // The action's default argument already holds the fixed USB address, so only the password
        // has to be filled in.
        assertEquals(BConnectionDataArg.USB_FIXED_IP, usb.getIpAddress());
        usb.setPassword(BNanoPassword.make("nano"));
        fixture.ext.doConnectUsb(usb, null);
        assertTrue(fixture.ext.isConnected().getBoolean());
        // isConnectedViaUSB tells this connection apart from one made by IP.
        assertTrue(fixture.ext.isConnectedViaUSB().getBoolean());
        assertTrue(fixture.ext.get("Root") instanceof BNanoBaseComponent);
      }
      finally
      {
        System.clearProperty(HttpConnectionFactory.REDIRECT_PROPERTY);
      }
    }
  }

  @Test
  void connectRemembersWhatItIsToldAndReloadsOnlyWhenAsked()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      // The same settings object is read after each connect to see what was stored.
      BNanoConfigComms comms = fixture.ext.getConfig().getCommunicationSettings();
      fixture.connect("nano");
      // With the argument's default flags, the IP, port and password are stored in the extension's
      // settings.
      assertEquals("127.0.0.1", comms.getIpAddress());
      assertEquals(fixture.device.getPort(), comms.getPort());
      assertEquals("nano", fixture.ext.getConfig().getAuthenticationSettings().getUser().getPassword().getDecryptedPassword());
      BValue root = fixture.ext.get("Root");

      // not remembered, not reloaded: the settings and the mirrored application stay as they are
      BConnectionDataArg again = fixture.connectionData("nano");
      // A different host name for the same controller, so a stored change would show up as
      // localhost.
      again.setIpAddress("localhost");
      again.setRememberIpAddress(false);
      again.setRememberUserAndPassword(false);
      again.setReloadApplication(false);
      fixture.ext.doConnectIp(again, null);
      assertTrue(fixture.ext.isConnected().getBoolean());
      assertEquals("127.0.0.1", comms.getIpAddress());
      // The same Root object shows that, without a reload, the existing mirrored tree is kept and
      // not rebuilt.
      assertSame(root, fixture.ext.get("Root"));

      // the fixed USB address is never remembered; a reload replaces the application
      System.setProperty(HttpConnectionFactory.REDIRECT_PROPERTY, BConnectionDataArg.USB_FIXED_IP + "=127.0.0.1:" + fixture.device.getPort());
      try
      {
        BConnectionDataArg usb = fixture.connectionData("nano");
        usb.setIpAddress(BConnectionDataArg.USB_FIXED_IP);
        fixture.ext.doConnectUsb(usb, null);
      }
      finally
      {
        System.clearProperty(HttpConnectionFactory.REDIRECT_PROPERTY);
      }
      assertTrue(fixture.ext.isConnected().getBoolean());
      assertEquals("127.0.0.1", comms.getIpAddress());
      // A new Root instance shows that the reload rebuilt the tree.
      assertNotSame(root, fixture.ext.get("Root"));
      assertTrue(fixture.ext.get("Root") instanceof BNanoBaseComponent);
    }
  }

  @Test
  void aStationOffAWorkstationConnectsAtMostTwoControllers()
    throws Exception
  {
    // With the host model set to Embedded, the limit of two connected controllers applies; the
    // property is cleared in finally.
    System.setProperty("baja.hostModel", "Embedded");
    try (DeviceFixture fixture = new DeviceFixture())
    {
      // Two more extensions under their own devices, all pointing at the same controller.
      BNe2DeviceExt second = StationFixture.addDevice(fixture.station, "second", new BBacnetDevice());
      BNe2DeviceExt third = StationFixture.addDevice(fixture.station, "third", new BBacnetDevice());
      fixture.connect("nano");
      second.doConnectIp(fixture.connectionData("nano"), null);
      third.doConnectIp(fixture.connectionData("nano"), null);
      // The third attempt fails because two extensions are already connected.
      assertFalse(third.isConnected().getBoolean());
      assertEquals("Connection failed", third.getActivity());
      assertTrue(hasTitle(fixture, "Connection Limit Reached"));

      // an extension already connected does not count against itself
      second.doConnectIp(fixture.connectionData("nano"), null);
      assertTrue(second.isConnected().getBoolean());

      // Disconnecting one extension frees a slot, so the third one now connects.
      second.doDisconnect(null);
      third.doConnectIp(fixture.connectionData("nano"), null);
      assertTrue(third.isConnected().getBoolean());
    }
    finally
    {
      System.clearProperty("baja.hostModel");
    }
  }

  @Test
  void theDefaultPasswordAsksForAChangeAndAFailedChangeDisconnects()
    throws Exception
  {
    // Sets the admin password in the data to admin; the replace matches only this exact spacing,
    // so a reformatted file would leave the password unchanged.
    String data = Files.readString(APPLICATION).replace("\"admin\": \"nano\"", "\"admin\": \"admin\"");
    try (DeviceFixture fixture = new DeviceFixture(new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8)), new BBacnetDevice()))
    {
      fixture.connect("admin");
      assertTrue(fixture.ext.isConnected().getBoolean());
      // The connection stays up while both a password-change notification and one titled Default
      // Password are fired.
      assertTrue(fixture.notifications.stream().anyMatch(n -> n instanceof BPasswordChangeNotification));
      assertTrue(hasTitle(fixture, "Default Password"));

      // the change dialog stored a new password: the connection stays
      BNanoBaseComponent admin = (BNanoBaseComponent)((BComponent)fixture.ext.getNanoComponentByName(BString.make("Users"))).get("admin");
      // doVerifyPasswordChange checks the password slot of the admin entry under Users.
      admin.set("password", BNanoPassword.make("changed"));
      fixture.ext.doVerifyPasswordChange(null);
      assertFalse(hasTitle(fixture, "Password Change Failed"));

      // no new password: the change failed and the extension disconnects
      admin.set("password", BNanoPassword.make(""));
      fixture.ext.doVerifyPasswordChange(null);
      assertTrue(hasTitle(fixture, "Password Change Failed"));
      // The disconnect after a failed change finishes later, so the status is polled.
      assertTrue(DeviceFixture.waitFor(() -> fixture.ext.getConfig().getCommunicationSettings().getStatus() == BConnectionStatus.permanentlyDisconnected));
      assertFalse(fixture.ext.isConnected().getBoolean());
    }
  }

  @Test
  void aControllerInEmergencyModeIsReportedOnConnect()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      // The status is set on the controller before connecting, so the check runs during the
      // connect.
      fixture.device.setValue("System", "deviceStatus", 9);
      fixture.connect("nano");
      assertTrue(fixture.notifications.stream().anyMatch(n -> n instanceof BEmergencyModeNotification));
      // Besides firing the notification, the extension keeps the state for callers through
      // isDeviceInEmergencyMode.
      assertTrue(fixture.ext.isDeviceInEmergencyMode());
    }
  }

  /**
   * True if any collected notification has a title slot whose text equals the given title;
   * notifications without a title are skipped.
   */
  private static boolean hasTitle(DeviceFixture fixture, String title)
  {
    return fixture.notifications.stream().anyMatch(n -> n.get("title") != null && n.get("title").toString().equals(title));
  }
}
