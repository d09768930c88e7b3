// Stand-in for the host framework's javax.baja.util.BIValidator (the host is not part of this repository).
package javax.baja.util;

import javax.baja.sys.BInterface;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;

/** Checks a value; an invalid value makes validate throw. */
public interface BIValidator
  extends BInterface
{
  void validate(BObject value, Context context);
}
