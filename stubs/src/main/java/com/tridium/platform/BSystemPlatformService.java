// Stand-in for the host framework's com.tridium.platform.BSystemPlatformService (the host is not part of this repository).
package com.tridium.platform;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.timezone.BTimeZone;

/** The platform service of the machine the station runs on: its clock and time zone. */
public class BSystemPlatformService
  extends BComponent
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSystemPlatformService.class);

  /** The machine's current time. */
  public BAbsTime getSystemTime()
  {
    return BAbsTime.now();
  }

  /** The machine's time zone. */
  public BTimeZone getTimeZone()
  {
    return BTimeZone.DEFAULT;
  }
}
