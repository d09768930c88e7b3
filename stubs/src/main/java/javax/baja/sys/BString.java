// Stand-in for the host framework's javax.baja.sys.BString (the host is not part of this repository).
package javax.baja.sys;

import javax.baja.data.BIDataValue;

/** An immutable string. */
public final class BString extends BSimple
  implements BIDataValue
{
  /**
   * Wraps a string as an immutable value encoded as itself; make gives the shared DEFAULT for
   * empty input.
   */
  public static final BString DEFAULT = new BString("");

  public static BString make(String value)
  {
    return value.isEmpty() ? DEFAULT : new BString(value);
  }

  private BString(String value) { this.value = value; }

  public String getString() { return value; }

  @Override
  public int hashCode() { return value.hashCode(); }

  @Override
  public boolean equals(Object other) { return other instanceof BString && ((BString)other).value.equals(value); }

  @Override
  public String toString() { return value; }

  @Override
  public String encodeToString() { return value; }

  @Override
  public BObject decodeFromString(String s) { return make(s); }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BString.class);

  private final String value;
}
