// Stand-in for the host framework's javax.baja.sys.BLong (the host is not part of this repository).
package javax.baja.sys;

import javax.baja.data.BIDataValue;

/** An immutable 64-bit integer. */
public final class BLong extends BNumber
  implements BIDataValue
{
  public static BLong make(long value) { return new BLong(value); }

  private BLong(long value) { this.value = value; }

  @Override
  public long getLong() { return value; }

  @Override
  public double getNumeric() { return value; }

  @Override
  public int hashCode() { return Long.hashCode(value); }

  @Override
  public boolean equals(Object other) { return other instanceof BLong && ((BLong)other).value == value; }

  @Override
  public String toString() { return String.valueOf(value); }

  @Override
  public String encodeToString() { return String.valueOf(value); }

  @Override
  public BObject decodeFromString(String s) { return make(Long.parseLong(s.trim())); }

  public static final BLong DEFAULT = new BLong(0);
  public static final BLong MAX = new BLong(Long.MAX_VALUE);

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BLong.class);

  private final long value;
}
