// Stand-in for the host framework's javax.baja.sys.BLong (the host is not part of this repository).
package javax.baja.sys;

/** An immutable 64-bit integer. */
public final class BLong extends BNumber
{
  public static BLong make(long value) { return new BLong(value); }

  private BLong(long value) { this.value = value; }

  public long getLong() { return value; }

  @Override
  public double getNumeric() { return value; }

  @Override
  public int hashCode() { return Long.hashCode(value); }

  @Override
  public boolean equals(Object other) { return other instanceof BLong && ((BLong)other).value == value; }

  @Override
  public String toString() { return String.valueOf(value); }

  private final long value;
}
