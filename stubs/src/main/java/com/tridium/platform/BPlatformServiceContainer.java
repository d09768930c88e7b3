// Stand-in for the host framework's com.tridium.platform.BPlatformServiceContainer (the host is not part of this repository).
package com.tridium.platform;

import javax.baja.sys.BAbstractService;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** The service that holds the station's platform services. */
public class BPlatformServiceContainer
  extends BAbstractService
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPlatformServiceContainer.class);
}
