// Stand-in for the host framework's javax.baja.sys.BObject (the host is not part of this repository).
package javax.baja.sys;

/** Root of every host object. */
public abstract class BObject
{
}
