// Stand-in for the host framework's javax.baja.data.BIDataValue (the host is not part of this repository).
package javax.baja.data;

import javax.baja.sys.BInterface;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A simple value that can be a facet or a tag value. */
public interface BIDataValue
  extends BInterface
{
  Type TYPE = Sys.loadType(BIDataValue.class);
}
