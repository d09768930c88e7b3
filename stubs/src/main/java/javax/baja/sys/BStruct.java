// Stand-in for the host framework's javax.baja.sys.BStruct (the host is not part of this repository).
package javax.baja.sys;

/** A complex with only frozen properties, copied by value. */
public class BStruct
  extends BComplex
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStruct.class);
}
