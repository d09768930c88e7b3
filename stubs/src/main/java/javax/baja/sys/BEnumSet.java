// Stand-in for the host framework's javax.baja.sys.BEnumSet (the host is not part of this repository).
package javax.baja.sys;

import java.util.Arrays;

/** An immutable set of enum ordinals; its string form is the ordinals joined by ','. */
public final class BEnumSet
  extends BSimple
{
  public static final BEnumSet DEFAULT = new BEnumSet(new int[0]);

  public static BEnumSet make(int[] ordinals)
  {
    return ordinals.length == 0 ? DEFAULT : new BEnumSet(ordinals.clone());
  }

  private BEnumSet(int[] ordinals) { this.ordinals = ordinals; }

  public int[] getOrdinals() { return ordinals.clone(); }

  @Override
  public int hashCode() { return Arrays.hashCode(ordinals); }

  @Override
  public boolean equals(Object other) { return other instanceof BEnumSet && Arrays.equals(((BEnumSet)other).ordinals, ordinals); }

  @Override
  public String encodeToString()
  {
    StringBuilder text = new StringBuilder();
    for (int ordinal : ordinals)
    {
      if (text.length() > 0)
      {
        text.append(',');
      }
      text.append(ordinal);
    }
    return text.toString();
  }

  @Override
  public BObject decodeFromString(String s)
  {
    String text = s.trim();
    if (text.isEmpty())
    {
      return DEFAULT;
    }
    return make(Arrays.stream(text.split(",")).mapToInt(part -> Integer.parseInt(part.trim())).toArray());
  }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEnumSet.class);

  private final int[] ordinals;
}
