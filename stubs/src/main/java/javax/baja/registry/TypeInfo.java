// Stand-in for the host framework's javax.baja.registry.TypeInfo (the host is not part of this repository).
package javax.baja.registry;

import javax.baja.sys.BObject;

/** What the registry knows of a type. */
public interface TypeInfo
{
  String getTypeName();

  BObject getInstance();
}
