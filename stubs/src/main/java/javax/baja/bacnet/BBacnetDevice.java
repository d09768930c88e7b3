// Stand-in for the host framework's javax.baja.bacnet.BBacnetDevice (the host is not part of this repository).
package javax.baja.bacnet;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A BACnet device; the module's device extension may sit under one. */
public class BBacnetDevice
  extends BComponent
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBacnetDevice.class);
}
