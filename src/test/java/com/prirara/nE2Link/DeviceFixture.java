package com.prirara.nE2Link;

import com.prirara.nE2Link.security.BNanoPassword;
import com.prirara.stubs.device.DeviceStandIn;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.job.BJobService;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BStation;
import javax.baja.sys.Subscriber;
import javax.baja.sys.Sys;
import javax.baja.util.BNotification;

/**
 * A running station with a device (a BACnet device unless given) whose extension connects to a
 * controller stand-in on a free port of 127.0.0.1, loaded from stubs/device/app.json unless given;
 * the notifications the station fires are kept.
 */
public final class DeviceFixture
  implements AutoCloseable
{
  public final DeviceStandIn device;
  public final BStation station;
  public final BNe2DeviceExt ext;
  /** The notifications the station fired, in order. */
  public final List<BNotification> notifications = new CopyOnWriteArrayList<>();

  public DeviceFixture()
    throws Exception
  {
    this(Files.newInputStream(Paths.get("stubs/device/app.json")), new BBacnetDevice());
  }

  /** The stand-in loads the application data; the extension goes under the device. */
  public DeviceFixture(InputStream data, BComponent parentDevice)
    throws Exception
  {
    device = new DeviceStandIn(data, 0);
    station = StationFixture.start();
    // Subscribed before the device is added, so notifications fired from then on are kept.
    new Subscriber()
    {
      @Override
      public void event(BComponentEvent event)
      {
        if (event.getId() == BComponentEvent.TOPIC_FIRED)
        {
          // Every fired topic on the job service is taken as a BNotification; CopyOnWriteArrayList
          // lets tests read while this adds.
          notifications.add((BNotification)event.getValue());
        }
      }
    }.subscribe(BJobService.getService());
    ext = StationFixture.addDevice(station, "device", parentDevice);
  }

  /** Connects the extension as connectIp does, and waits for the application to load. */
  public BNe2DeviceExt connect(String password)
    throws Exception
  {
    ext.doConnectIp(connectionData(password), null);
    return ext;
  }

  /** What connectIp gets from its dialog for the stand-in, with the password. */
  public BConnectionDataArg connectionData(String password)
  {
    BConnectionDataArg arg = new BConnectionDataArg();
    arg.setIpAddress("127.0.0.1");
    arg.setPort(device.getPort());
    arg.setUserName("admin");
    arg.setPassword(BNanoPassword.make(password));
    return arg;
  }

  /** The component at the path of names under the extension's Root. */
  public static BNanoBaseComponent component(BNe2DeviceExt ext, String... path)
  {
    // An empty path gives Root itself; a missing name in the middle leaves null and the next get
    // throws NullPointerException, while a missing last name returns null.
    BComponent component = (BComponent)ext.get("Root");
    for (String name : path)
    {
      component = (BComponent)component.get(name);
    }
    return (BNanoBaseComponent)component;
  }

  /** Waits up to twenty seconds for the condition; false if it never held. */
  public static double value(BNanoBaseComponent component)
  {
    // The numeric of the component's value slot.
    return ((BStatusNumeric)component.get("value")).getValue();
  }

  public static boolean waitFor(BooleanSupplier condition)
    throws InterruptedException
  {
    // Twenty seconds, polled every 50 ms: about 400 checks.
    return waitFor(condition, 20000);
  }

  /** Waits up to the milliseconds given for the condition; false if it never held. */
  public static boolean waitFor(BooleanSupplier condition, long millis)
    throws InterruptedException
  {
    // The condition is checked once more after the deadline, so one that turns true at the last
    // moment still counts, and 0 ms still checks once.
    for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50))
    {
      if (condition.getAsBoolean())
      {
        return true;
      }
    }
    return condition.getAsBoolean();
  }

  @Override
  public void close()
  {
    try
    {
      ext.doDisconnect(null);
    }
    catch (RuntimeException e)
    {
      // the connection monitor may have cleared the application at the same moment
    }
    finally
    {
      Sys.stopStation();
      device.stop();
    }
  }
}
