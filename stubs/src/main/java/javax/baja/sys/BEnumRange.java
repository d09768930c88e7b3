// Stand-in for the host framework's javax.baja.sys.BEnumRange (the host is not part of this repository).
package javax.baja.sys;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.baja.data.BIDataValue;
import javax.baja.naming.SlotPath;

/**
 * The ordinals and tags of an enum. A frozen range is that of a BFrozenEnum class (its values are
 * the class's instances); any other range gives BDynamicEnum values. The string form is
 * "tag=ordinal,tag2=ordinal2" ('$', ',' and '=' in a tag written "$24", "$2c", "$3d"), or
 * "@typeName" for a frozen range.
 */
public final class BEnumRange
  extends BSimple
  implements BIDataValue
{
  public static final BEnumRange NULL = new BEnumRange(null, new int[0], new String[0], null);
  public static final BEnumRange DEFAULT = NULL;

  /** Tags with the ordinals 0, 1, 2... */
  public static BEnumRange make(String[] tags)
  {
    int[] ordinals = new int[tags.length];
    for (int i = 0; i < tags.length; i++)
    {
      ordinals[i] = i;
    }
    return make(ordinals, tags);
  }

  public static BEnumRange make(int[] ordinals, String[] tags)
  {
    if (ordinals.length != tags.length)
    {
      throw new IllegalArgumentException("ordinals and tags differ in length");
    }
    return ordinals.length == 0 ? NULL : new BEnumRange(null, ordinals.clone(), tags.clone(), null);
  }

  /** The range of a frozen enum class. */
  static BEnumRange makeFrozen(Class<?> frozenClass, BFrozenEnum[] values, String[] tags)
  {
    int[] ordinals = new int[values.length];
    for (int i = 0; i < values.length; i++)
    {
      ordinals[i] = values[i].getOrdinal();
    }
    return new BEnumRange(frozenClass, ordinals, tags, values);
  }

  private BEnumRange(Class<?> frozenClass, int[] ordinals, String[] tags, BFrozenEnum[] values)
  {
    this.frozenClass = frozenClass;
    this.ordinals = ordinals;
    this.tags = tags;
    this.values = values;
  }

  Class<?> getFrozenClass() { return frozenClass; }

////////////////////////////////////////////////////////////////
// Lookup
////////////////////////////////////////////////////////////////

  public int[] getOrdinals() { return ordinals.clone(); }

  public boolean isOrdinal(int ordinal) { return indexOf(ordinal) >= 0; }

  public boolean isTag(String tag) { return indexOf(tag) >= 0; }

  /** The tag of the ordinal, or the ordinal as text if it is not in the range. */
  public String getTag(int ordinal)
  {
    int i = indexOf(ordinal);
    return i >= 0 ? tags[i] : String.valueOf(ordinal);
  }

  /** The tag as shown to a user: unescaped, first letter in upper case. */
  public String getDisplayTag(int ordinal, Context cx)
  {
    // Unlike the host, which looks the tag up in a lexicon for the context's language, this stub
    // ignores the context.
    String tag = SlotPath.unescape(getTag(ordinal));
    return tag.isEmpty() ? tag : Character.toUpperCase(tag.charAt(0)) + tag.substring(1);
  }

  public int tagToOrdinal(String tag)
  {
    int i = indexOf(tag);
    if (i < 0)
    {
      throw new InvalidEnumException(tag);
    }
    return ordinals[i];
  }

  /** The value of the ordinal; a frozen range throws for an ordinal it does not have. */
  public BEnum get(int ordinal)
  {
    return get(ordinal, false);
  }

  /**
   * The value of the ordinal. For an ordinal a frozen range does not have, a lenient lookup
   * gives a dynamic value and a strict one throws InvalidEnumException; a dynamic range makes a
   * value with any ordinal.
   */
  public BEnum get(int ordinal, boolean lenient)
  {
    int i = indexOf(ordinal);
    if (values != null && i >= 0)
    {
      return values[i];
    }
    if (values != null && !lenient)
    {
      throw new InvalidEnumException(String.valueOf(ordinal));
    }
    return BDynamicEnum.make(ordinal, this);
  }

  /** The value with the tag; throws InvalidEnumException for a tag not in the range. */
  public BEnum get(String tag)
  {
    int i = indexOf(tag);
    if (i < 0)
    {
      throw new InvalidEnumException(tag);
    }
    return values != null ? values[i] : BDynamicEnum.make(ordinals[i], this);
  }

  private int indexOf(int ordinal)
  {
    for (int i = 0; i < ordinals.length; i++)
    {
      if (ordinals[i] == ordinal)
      {
        return i;
      }
    }
    return -1;
  }

  private int indexOf(String tag)
  {
    for (int i = 0; i < tags.length; i++)
    {
      if (tags[i].equals(tag))
      {
        return i;
      }
    }
    return -1;
  }

  @Override
  public boolean isNull() { return ordinals.length == 0 && frozenClass == null; }

  @Override
  public int hashCode() { return Arrays.hashCode(ordinals) * 31 + Arrays.hashCode(tags); }

  @Override
  public boolean equals(Object other)
  {
    if (!(other instanceof BEnumRange))
    {
      return false;
    }
    BEnumRange range = (BEnumRange)other;
    return range.frozenClass == frozenClass && Arrays.equals(range.ordinals, ordinals) && Arrays.equals(range.tags, tags);
  }

////////////////////////////////////////////////////////////////
// Encoding
////////////////////////////////////////////////////////////////

  @Override
  public String encodeToString()
  {
    if (frozenClass != null)
    {
      return "@" + Sys.getType(frozenClass);
    }
    StringBuilder text = new StringBuilder();
    for (int i = 0; i < ordinals.length; i++)
    {
      if (i > 0)
      {
        text.append(',');
      }
      text.append(tags[i].replace("$", "$24").replace(",", "$2c").replace("=", "$3d")).append('=').append(ordinals[i]);
    }
    return text.toString();
  }

  @Override
  public BObject decodeFromString(String s)
  {
    String text = s.trim();
    if (text.isEmpty())
    {
      return NULL;
    }
    if (text.startsWith("@"))
    {
      return ((BFrozenEnum)Sys.getType(text.substring(1)).getInstance()).getRange();
    }
    Map<String, Integer> entries = new LinkedHashMap<>();
    for (String part : text.split(","))
    {
      int equals = part.lastIndexOf('=');
      String tag = part.substring(0, equals).replace("$3d", "=").replace("$2c", ",").replace("$24", "$");
      entries.put(tag, Integer.parseInt(part.substring(equals + 1).trim()));
    }
    int[] newOrdinals = new int[entries.size()];
    String[] newTags = new String[entries.size()];
    int i = 0;
    for (Map.Entry<String, Integer> entry : entries.entrySet())
    {
      newTags[i] = entry.getKey();
      newOrdinals[i++] = entry.getValue();
    }
    return make(newOrdinals, newTags);
  }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEnumRange.class);

  private final Class<?> frozenClass;
  private final int[] ordinals;
  private final String[] tags;
  private final BFrozenEnum[] values;
}
