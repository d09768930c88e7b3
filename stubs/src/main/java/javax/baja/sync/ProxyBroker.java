// Stand-in for the host framework's javax.baja.sync.ProxyBroker (the host is not part of this repository).
package javax.baja.sync;

/** A subscriber that keeps remote proxies of components in step. */
public interface ProxyBroker
{
}
