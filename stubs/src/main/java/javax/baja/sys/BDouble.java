// Stand-in for the host framework's javax.baja.sys.BDouble (the host is not part of this repository).
package javax.baja.sys;

/** An immutable double. */
public final class BDouble extends BNumber
{
  public static BDouble make(double value) { return new BDouble(value); }

  private BDouble(double value) { this.value = value; }

  public double getDouble() { return value; }

  @Override
  public double getNumeric() { return value; }

  @Override
  public int hashCode() { return Double.hashCode(value); }

  @Override
  public boolean equals(Object other) { return other instanceof BDouble && Double.compare(((BDouble)other).value, value) == 0; }

  @Override
  public String toString() { return String.valueOf(value); }

  private final double value;
}
