// Stand-in for the host framework's javax.baja.naming.BISession (the host is not part of this repository).
package javax.baja.naming;

import javax.baja.sys.BInterface;

/** A connection to a station; ords made on its absolute ord resolve in that station. */
public interface BISession
  extends BInterface
{
  BOrd getAbsoluteOrd();
}
