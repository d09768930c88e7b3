// Stand-in for the host framework's javax.baja.sys.BInterface (the host is not part of this repository).
package javax.baja.sys;

/** Root of the host's interface types; implemented by BObjects. */
public interface BInterface
{
  Type getType();

  /** This object cast to the class. */
  <T> T as(Class<T> cls);
}
