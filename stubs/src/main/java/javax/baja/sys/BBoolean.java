// Stand-in for the host framework's javax.baja.sys.BBoolean (the host is not part of this repository).
package javax.baja.sys;

import javax.baja.data.BIDataValue;
import javax.baja.util.BFormat;

/** An immutable boolean; its ordinal is 0 for false and 1 for true. */
public final class BBoolean extends BSimple
  implements BIBoolean, BIDataValue
{
  public static final BBoolean FALSE = new BBoolean(false);
  public static final BBoolean TRUE = new BBoolean(true);
  public static final BBoolean DEFAULT = FALSE;

  public static BBoolean make(boolean value) { return value ? TRUE : FALSE; }

  /** "true" (any case) gives TRUE, anything else FALSE. */
  public static BBoolean make(String s) { return make(Boolean.parseBoolean(s.trim())); }

  private BBoolean(boolean value) { this.value = value; }

  /** The text of a boolean: "true" or "false". */
  public static String encode(boolean value) { return String.valueOf(value); }

  @Override
  public boolean getBoolean() { return value; }

  @Override
  public BFacets getBooleanFacets() { return BFacets.NULL; }

  public int getOrdinal() { return value ? 1 : 0; }

  @Override
  public int hashCode() { return value ? 1 : 0; }

  @Override
  public boolean equals(Object other) { return other instanceof BBoolean && ((BBoolean)other).value == value; }

  @Override
  public String toString() { return String.valueOf(value); }

  /**
   * The text of the boolean for the context: its facets' trueText or falseText (a format, such as
   * "%lexicon(module:key)%"), else "true" or "false".
   */
  @Override
  public String toString(Context cx)
  {
    BFacets facets = cx == null ? null : cx.getFacets();
    String text = facets == null ? null : facets.gets(value ? BFacets.TRUE_TEXT : BFacets.FALSE_TEXT, null);
    return text != null ? BFormat.make(text).format(this, cx) : toString();
  }

  @Override
  public String encodeToString() { return String.valueOf(value); }

  @Override
  public BObject decodeFromString(String s) { return make(s); }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBoolean.class);

  private final boolean value;
}
