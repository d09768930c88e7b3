// Stand-in for the host framework's javax.baja.units.UnitException (the host is not part of this repository).
package javax.baja.units;

/** Thrown for an unknown unit or an invalid unit definition. */
public class UnitException
  extends RuntimeException
{
  public UnitException(String message)
  {
    super(message);
  }
}
