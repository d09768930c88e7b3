// Stand-in for the host framework's javax.baja.registry.ModuleInfo (the host is not part of this repository).
package javax.baja.registry;

/** What the registry knows of an installed module. */
public interface ModuleInfo
{
  String getModuleName();

  String getVendorVersion();
}
