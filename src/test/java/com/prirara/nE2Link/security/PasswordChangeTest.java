/*
 * Changes the controller's password by setting it on the mirrored admin user and copying the user
 * onto itself, then verifies the change through the extension. The first test reconnects with the
 * old and the new password to show which one the controller accepts. The second verifies without
 * any new password. It expects a failure notification, a disconnect, and no ChangePassword
 * invocation on the device.
 */
package com.prirara.nE2Link.security;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.DeviceFixture;

import javax.baja.sys.BString;

import org.junit.jupiter.api.Test;

/** Changing the controller's password through its user in the station. */
class PasswordChangeTest
{
  @Test
  void theNewPasswordLogsInAndTheOldOneNoLonger()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      BNe2DeviceExt ext = fixture.connect("nano");

      // the change dialog stores the new password on the user, then runs its change action
      BNanoUser admin = admin(ext);
      admin.setPassword(BNanoPassword.make("Secret-42"));
      // Copying the user onto itself is what sends the change action. The device logs the
      // invocation with the new password.
      admin.cp(admin);
      assertTrue(DeviceFixture.waitFor(() -> fixture.device.getApplication().getInvocations().contains("admin.ChangePassword(Secret-42)")));
      ext.doVerifyPasswordChange(null);
      assertTrue(ext.isConnected().getBoolean());
      assertFalse(failedChange(fixture));

      ext.doDisconnect(null);
      // Connecting with the old password leaves the extension disconnected, since the controller
      // now refuses it.
      fixture.connect("nano");
      assertFalse(ext.isConnected().getBoolean());
      fixture.connect("Secret-42");
      assertTrue(ext.isConnected().getBoolean());
    }
  }

  @Test
  void aChangeThatLeftNoPasswordFailsAndDisconnects()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      BNe2DeviceExt ext = fixture.connect("nano");
      // the user's password stays empty when the dialog was left without a new one
      ext.doVerifyPasswordChange(null);
      assertTrue(failedChange(fixture));
      assertTrue(DeviceFixture.waitFor(() -> !ext.isConnected().getBoolean()));
      assertTrue(fixture.device.getApplication().getInvocations().stream().noneMatch(invocation -> invocation.contains("ChangePassword")));
    }
  }

  private static BNanoUser admin(BNe2DeviceExt ext)
  {
    return (BNanoUser)((BNanoBaseComponent)ext.doGetNanoComponentByName(BString.make("Users"))).get("admin");
  }

  /**
   * String.valueOf turns a missing title into "null", so a notification without a title never
   * matches.
   */
  private static boolean failedChange(DeviceFixture fixture)
  {
    return fixture.notifications.stream().anyMatch(notification -> "Password Change Failed".equals(String.valueOf(notification.get("title"))));
  }
}
