// Stand-in for the host framework's com.tridium.modbusTcp.BModbusTcpDevice (the host is not part of this repository).
package com.tridium.modbusTcp;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A Modbus TCP device; the module's device extension may sit under one. */
public class BModbusTcpDevice
  extends BComponent
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BModbusTcpDevice.class);
}
