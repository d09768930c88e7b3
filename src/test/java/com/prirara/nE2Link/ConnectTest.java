package com.prirara.nE2Link;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.baja.sys.BComponent;

import org.junit.jupiter.api.Test;

class ConnectTest
{
  @Test
  void connectIpLoadsTheControllersApplicationUnderTheExtension()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      BNe2DeviceExt ext = fixture.connect("nano");
      assertTrue(ext.isConnected().getBoolean());
      BComponent temperature = (BComponent)ext.get("Root").asComponent().get("Applications").asComponent()
        .get("Heating").asComponent().get("Temperature");
      assertEquals("21.5", temperature.get("value").toString().split(" ")[0]);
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
      assertFalse(fixture.ext.isConnected().getBoolean());
      assertEquals("Connection failed", fixture.ext.getActivity());
    }
  }
}
