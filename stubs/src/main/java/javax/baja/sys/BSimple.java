// Stand-in for the host framework's javax.baja.sys.BSimple (the host is not part of this repository).
package javax.baja.sys;

/** An immutable value. */
public abstract class BSimple extends BValue
{
}
