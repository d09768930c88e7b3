// Stand-in for the host framework's javax.baja.net.Http (the host is not part of this repository).
package javax.baja.net;

/** The HTTP protocol; the module names it only as a type argument. */
public final class Http
{
  private Http() {}
}
