package com.prirara.nE2Link;

import com.prirara.stubs.station.StationShell;
import java.io.File;
import java.nio.file.Files;

import javax.baja.sys.BComponent;
import javax.baja.sys.BStation;
import javax.baja.sys.Sys;

/** A running station with Services and Drivers, its home in a new temporary folder. */
public final class StationFixture
{
  /**
   * Stops any station left by an earlier test, so each call starts a new station in a new home.
   */
  public static BStation start()
    throws Exception
  {
    Sys.stopStation();
    File home = Files.createTempDirectory("station").toFile();
    // Set before the station is made, so the station is homed in the new folder.
    System.setProperty("station.home", home.getPath());
    BStation root = StationShell.makeStation();
    Sys.startStation(root);
    return root;
  }

  /** Adds a device of the given type holding a new device extension; returns the extension. */
  public static BNe2DeviceExt addDevice(BStation root, String name, BComponent device)
  {
    ((BComponent)root.get("Drivers")).add(name, device);
    BNe2DeviceExt ext = new BNe2DeviceExt();
    // The extension goes under a device that is already in the running station's Drivers.
    device.add("nano", ext);
    return ext;
  }

  private StationFixture() {}
}
