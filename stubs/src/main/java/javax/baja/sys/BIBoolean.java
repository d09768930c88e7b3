// Stand-in for the host framework's javax.baja.sys.BIBoolean (the host is not part of this repository).
package javax.baja.sys;

/** An object that has a boolean value. */
public interface BIBoolean
  extends BInterface
{
  boolean getBoolean();

  BFacets getBooleanFacets();

  Type TYPE = Sys.loadType(BIBoolean.class);
}
