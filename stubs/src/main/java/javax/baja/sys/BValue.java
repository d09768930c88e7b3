// Stand-in for the host framework's javax.baja.sys.BValue (the host is not part of this repository).
package javax.baja.sys;

/** An object that can be stored in a slot. */
public abstract class BValue extends BObject
{
}
