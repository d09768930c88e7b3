// Stand-in for the host framework's com.tridium.sys.Nre (the host is not part of this repository).
package com.tridium.sys;

/** Facts about the runtime this process runs on. */
public final class Nre
{
  private Nre() {}

  /**
   * The unit conversion the runtime shows values in: 0 none, 1 metric, 2 English. Read from the
   * system property "baja.unitConversion".
   */
  public static int unitConversion = Integer.getInteger("baja.unitConversion", 0);

  /** The model of the host hardware: the system property "baja.hostModel", "Workstation" on a PC. */
  public static String getHostModel()
  {
    return System.getProperty("baja.hostModel", "Workstation");
  }
}
