// Stand-in for the host framework's javax.baja.nre.platform.RuntimeProfile (the host is not part of this repository).
package javax.baja.nre.platform;

/** The part of a module for a runtime: rt is the station runtime. */
public enum RuntimeProfile
{
  rt
}
