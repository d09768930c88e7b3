// Stand-in for the host framework's javax.baja.sys.BInteger (the host is not part of this repository).
package javax.baja.sys;

import javax.baja.data.BIDataValue;

/** An immutable 32-bit integer. */
public final class BInteger extends BNumber
  implements BIDataValue
{
  public static BInteger make(int value) { return new BInteger(value); }

  public static BInteger make(String s) { return new BInteger(Integer.parseInt(s.trim())); }

  private BInteger(int value) { this.value = value; }

  /** The text of an int. */
  public static String encode(int value) { return String.valueOf(value); }

  @Override
  public int getInt() { return value; }

  @Override
  public double getNumeric() { return value; }

  @Override
  public int hashCode() { return value; }

  @Override
  public boolean equals(Object other) { return other instanceof BInteger && ((BInteger)other).value == value; }

  @Override
  public String toString() { return String.valueOf(value); }

  @Override
  public String encodeToString() { return String.valueOf(value); }

  @Override
  public BObject decodeFromString(String s) { return make(s); }

  public static final BInteger DEFAULT = new BInteger(0);

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BInteger.class);

  private final int value;
}
