// Stand-in for the host framework's javax.baja.util.IFuture (the host is not part of this repository).
package javax.baja.util;

/** The pending result of work posted to run later. */
public interface IFuture
{
}
