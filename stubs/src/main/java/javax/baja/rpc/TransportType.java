// Stand-in for the host framework's javax.baja.rpc.TransportType (the host is not part of this repository).
package javax.baja.rpc;

/** The ways a remote procedure call can reach a station. */
public enum TransportType
{
  web,
  box,
  fox
}
