// Stand-in for the host framework's com.tridium.sys.registry.NModuleInfo (the host is not part of this repository).
package com.tridium.sys.registry;

import javax.baja.registry.ModuleInfo;

/** The registry's record of a module. */
public class NModuleInfo
  implements ModuleInfo
{
  public NModuleInfo(String moduleName, String vendorVersion, long buildTime)
  {
    this.moduleName = moduleName;
    this.vendorVersion = vendorVersion;
    this.buildTime = buildTime;
  }

  @Override
  public String getModuleName() { return moduleName; }

  @Override
  public String getVendorVersion() { return vendorVersion; }

  /** When the module was built, in milliseconds since the epoch. */
  public long getBuildTime() { return buildTime; }

  private final String moduleName;
  private final String vendorVersion;
  private final long buildTime;
}
