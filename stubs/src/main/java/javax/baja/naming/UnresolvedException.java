// Stand-in for the host framework's javax.baja.naming.UnresolvedException (the host is not part of this repository).
package javax.baja.naming;

/** Thrown when an ord does not lead to an object. */
public class UnresolvedException
  extends RuntimeException
{
  public UnresolvedException(String message)
  {
    super(message);
  }
}
