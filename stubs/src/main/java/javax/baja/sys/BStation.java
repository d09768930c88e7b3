// Stand-in for the host framework's javax.baja.sys.BStation (the host is not part of this repository).
package javax.baja.sys;

/** The root component of a station; the station shell adds its Services and Drivers. */
public class BStation
  extends BComponent
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStation.class);
}
