// Stand-in for the host framework's javax.baja.sys.BEnum (the host is not part of this repository).
package javax.baja.sys;

import javax.baja.data.BIDataValue;

/** An immutable enum value: an ordinal with a tag, within a range. */
public abstract class BEnum
  extends BSimple
  implements BIEnum, BIDataValue
{
  public abstract int getOrdinal();

  public abstract BEnumRange getRange();

  /** The tag of the ordinal in the range. */
  public String getTag()
  {
    return getRange().getTag(getOrdinal());
  }

  /** The tag as shown to a user. */
  public String getDisplayTag(Context cx)
  {
    return getRange().getDisplayTag(getOrdinal(), cx);
  }

  @Override
  public BEnum getEnum() { return this; }

  @Override
  public BFacets getEnumFacets() { return BFacets.makeEnum(getRange()); }

  @Override
  public String toString(Context cx) { return getDisplayTag(cx); }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEnum.class);
}
