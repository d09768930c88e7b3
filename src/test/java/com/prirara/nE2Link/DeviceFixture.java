package com.prirara.nE2Link;

import com.prirara.nE2Link.security.BNanoPassword;
import com.prirara.stubs.device.DeviceStandIn;

import java.nio.file.Paths;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.sys.BStation;
import javax.baja.sys.Sys;

/**
 * A running station with a BACnet device whose extension is connected to a controller stand-in on a
 * free port of 127.0.0.1, loaded from stubs/device/app.json.
 */
public final class DeviceFixture
  implements AutoCloseable
{
  public final DeviceStandIn device;
  public final BStation station;
  public final BNe2DeviceExt ext;

  public DeviceFixture()
    throws Exception
  {
    device = new DeviceStandIn(Paths.get("stubs/device/app.json"), 0);
    station = StationFixture.start();
    ext = StationFixture.addDevice(station, "device", new BBacnetDevice());
  }

  /** Connects the extension as connectIp does, and waits for the application to load. */
  public BNe2DeviceExt connect(String password)
    throws Exception
  {
    BConnectionDataArg arg = new BConnectionDataArg();
    arg.setIpAddress("127.0.0.1");
    arg.setPort(device.getPort());
    arg.setUserName("admin");
    arg.setPassword(BNanoPassword.make(password));
    ext.doConnectIp(arg, null);
    return ext;
  }

  @Override
  public void close()
  {
    try
    {
      ext.doDisconnect(null);
    }
    finally
    {
      Sys.stopStation();
      device.stop();
    }
  }
}
