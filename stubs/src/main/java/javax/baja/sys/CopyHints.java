// Stand-in for the host framework's javax.baja.sys.CopyHints (the host is not part of this repository).
package javax.baja.sys;

/** Options of a copy of components. */
public class CopyHints
{
  /** Keep the components' handles. */
  public boolean keepHandles;

  /** Reset the slots flagged DEFAULT_ON_CLONE to their defaults. */
  public boolean defaultOnClone;

  /** Reset status values to their defaults. */
  public boolean defaultStatus;
}
