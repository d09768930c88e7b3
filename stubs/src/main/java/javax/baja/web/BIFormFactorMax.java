// Stand-in for the host framework's javax.baja.web.BIFormFactorMax (the host is not part of this repository).
package javax.baja.web;

import javax.baja.sys.BInterface;

/** Marks a view that fits the largest screens. */
public interface BIFormFactorMax
  extends BInterface
{
}
