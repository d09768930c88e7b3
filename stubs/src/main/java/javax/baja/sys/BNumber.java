// Stand-in for the host framework's javax.baja.sys.BNumber (the host is not part of this repository).
package javax.baja.sys;

/** An immutable number. */
public abstract class BNumber extends BSimple
{
  public abstract double getNumeric();
}
