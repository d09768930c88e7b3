// Stand-in for the host framework's javax.baja.sys.BBitString (the host is not part of this repository).
package javax.baja.sys;

import java.util.ArrayList;
import java.util.List;
import javax.baja.data.BIDataValue;
import javax.baja.naming.SlotPath;

/** An immutable set of named bits; each bit is known by an ordinal and a tag. */
public abstract class BBitString
  extends BSimple
  implements BIDataValue
{
  public abstract int[] getOrdinals();

  public abstract boolean isOrdinal(int ordinal);

  public abstract String getTag(int ordinal);

  public abstract String getDisplayTag(int ordinal, Context cx);

  public abstract boolean isTag(String tag);

  public abstract int tagToOrdinal(String tag);

  /** The instance with exactly the given bits set. */
  public abstract BBitString getInstance(int[] ordinals);

  public abstract boolean getBit(int ordinal);

  public abstract boolean getBit(String tag);

  public abstract boolean isEmpty();

  /** The tag shown when no bit is set. */
  public abstract String getEmptyTag();

  /** The ordinals and tags of a bit string class, for its implementation of the lookups. */
  public static class Support
  {
    public Support(BBitString instance)
    {
      this.instance = instance;
    }

    public void add(int ordinal, String tag)
    {
      ordinals.add(ordinal);
      tags.add(tag);
    }

    public int[] getOrdinals()
    {
      return ordinals.stream().mapToInt(Integer::intValue).toArray();
    }

    public boolean isOrdinal(int ordinal) { return ordinals.contains(ordinal); }

    public boolean isTag(String tag) { return tags.contains(tag); }

    public String getTag(int ordinal)
    {
      int i = ordinals.indexOf(ordinal);
      if (i < 0)
      {
        throw new InvalidEnumException(String.valueOf(ordinal));
      }
      return tags.get(i);
    }

    /** The tag unescaped, with its first letter in upper case. */
    public String getDisplayTag(int ordinal, Context cx)
    {
      String tag = SlotPath.unescape(getTag(ordinal));
      return tag.isEmpty() ? tag : Character.toUpperCase(tag.charAt(0)) + tag.substring(1);
    }

    public int tagToOrdinal(String tag)
    {
      int i = tags.indexOf(tag);
      if (i < 0)
      {
        throw new InvalidEnumException(tag);
      }
      return ordinals.get(i);
    }

    private final BBitString instance;
    private final List<Integer> ordinals = new ArrayList<>();
    private final List<String> tags = new ArrayList<>();
  }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBitString.class);
}
