// Stand-in for the host framework's javax.baja.sys.BajaRuntimeException (the host is not part of this repository).
package javax.baja.sys;

/** An unchecked error of the host framework. */
public class BajaRuntimeException
  extends RuntimeException
{
  public BajaRuntimeException()
  {
    super();
  }

  public BajaRuntimeException(String message)
  {
    super(message);
  }

  public BajaRuntimeException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
