// Stand-in for the host framework's javax.baja.sys.BDynamicEnum (the host is not part of this repository).
package javax.baja.sys;

import javax.baja.data.BIDataValue;

/** An enum value made at run time: an ordinal and a range (possibly empty). */
public final class BDynamicEnum
  extends BEnum
  implements BIDataValue
{
  public static final BDynamicEnum DEFAULT = new BDynamicEnum(0, BEnumRange.NULL);

  public static BDynamicEnum make(int ordinal)
  {
    return new BDynamicEnum(ordinal, BEnumRange.NULL);
  }

  public static BDynamicEnum make(int ordinal, BEnumRange range)
  {
    return new BDynamicEnum(ordinal, range == null ? BEnumRange.NULL : range);
  }

  /** The first ordinal of the range (0 for an empty range). */
  public static BDynamicEnum make(BEnumRange range)
  {
    int[] ordinals = range.getOrdinals();
    return make(ordinals.length > 0 ? ordinals[0] : 0, range);
  }

  private BDynamicEnum(int ordinal, BEnumRange range)
  {
    this.ordinal = ordinal;
    this.range = range;
  }

  @Override
  public int getOrdinal() { return ordinal; }

  @Override
  public BEnumRange getRange() { return range; }

  @Override
  public int hashCode() { return ordinal * 31 + range.hashCode(); }

  @Override
  public boolean equals(Object other)
  {
    return other instanceof BDynamicEnum && ((BDynamicEnum)other).ordinal == ordinal
      && ((BDynamicEnum)other).range.equals(range);
  }

  /** "ordinal" or "ordinal@range". */
  @Override
  public String encodeToString()
  {
    return range.isNull() ? String.valueOf(ordinal) : ordinal + "@" + range.encodeToString();
  }

  @Override
  public BObject decodeFromString(String s)
  {
    int at = s.indexOf('@');
    if (at < 0)
    {
      return make(Integer.parseInt(s.trim()));
    }
    return make(Integer.parseInt(s.substring(0, at).trim()), (BEnumRange)BEnumRange.NULL.decodeFromString(s.substring(at + 1)));
  }

  @Override
  public String toString() { return getTag(); }

  /** The tag shown to a user; an enum made without a range takes the context's range facet (its slot's). */
  @Override
  public String toString(Context cx)
  {
    if (range.isNull() && cx != null && cx.getFacet("range") instanceof BEnumRange)
    {
      return ((BEnumRange)cx.getFacet("range")).getDisplayTag(ordinal, cx);
    }
    return super.toString(cx);
  }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDynamicEnum.class);

  private final int ordinal;
  private final BEnumRange range;
}
