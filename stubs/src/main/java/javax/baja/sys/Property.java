// Stand-in for the host framework's javax.baja.sys.Property (the host is not part of this repository).
package javax.baja.sys;

/** A slot that holds a value. */
public interface Property
  extends Slot
{
  /** The type of the property's default value. */
  Type getType();

  BValue getDefaultValue();

  /**
   * How the value is stored: 0 boolean, 2 int, 3 long, 4 float, 5 double, 6 string, 7 any other
   * value.
   */
  int getTypeAccess();
}
