// Stand-in for the host framework's javax.baja.workbench.mgr.MgrState (the host is not part of this repository).
package javax.baja.workbench.mgr;

/** The state a manager keeps between loads; the plain state keeps nothing. */
public class MgrState
{
  public MgrState()
  {
  }
}
