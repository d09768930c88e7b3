// Stand-in for the host framework's javax.baja.sys.NotRunningException (the host is not part of this repository).
package javax.baja.sys;

/** An operation that needs a running component. */
public class NotRunningException
  extends BajaRuntimeException
{
  public NotRunningException()
  {
    super();
  }
}
