// Stand-in for the host framework's javax.baja.sys.BSingleton (the host is not part of this repository).
package javax.baja.sys;

/** A type with one shared instance. */
public abstract class BSingleton
  extends BObject
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSingleton.class);
}
