// Stand-in for the host framework's javax.baja.sys.BVector (the host is not part of this repository).
package javax.baja.sys;

/** A component that holds an ordered list of dynamic properties. */
public class BVector
  extends BComponent
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BVector.class);
}
