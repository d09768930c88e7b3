// Stand-in for the host framework's javax.baja.sys.BFrozenEnum (the host is not part of this repository).
package javax.baja.sys;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * An enum whose values are the public static final fields of its class that hold instances of
 * it; a value's tag is the name of its field. The range is found on first use.
 */
public abstract class BFrozenEnum
  extends BEnum
{
  protected BFrozenEnum(int ordinal)
  {
    this.ordinal = ordinal;
  }

  @Override
  public int getOrdinal() { return ordinal; }

  /** The range of the class: its instances, in field order. */
  @Override
  public BEnumRange getRange()
  {
    synchronized (RANGES)
    {
      for (BEnumRange range : RANGES)
      {
        if (range.getFrozenClass() == getClass())
        {
          return range;
        }
      }
      BEnumRange range = makeRange(getClass());
      RANGES.add(range);
      return range;
    }
  }

  private static BEnumRange makeRange(Class<?> cls)
  {
    List<BFrozenEnum> values = new ArrayList<>();
    List<String> tags = new ArrayList<>();
    for (Field field : cls.getDeclaredFields())
    {
      int modifiers = field.getModifiers();
      if (Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers) && field.getType() == cls
          && !field.getName().equals("DEFAULT"))
      {
        try
        {
          field.setAccessible(true);
          BFrozenEnum value = (BFrozenEnum)field.get(null);
          if (value != null && !values.contains(value))
          {
            values.add(value);
            tags.add(field.getName());
          }
        }
        catch (IllegalAccessException e)
        {
          throw new BajaRuntimeException("Cannot read " + field, e);
        }
      }
    }
    return BEnumRange.makeFrozen(cls, values.toArray(new BFrozenEnum[0]), tags.toArray(new String[0]));
  }

  @Override
  public int hashCode() { return ordinal; }

  @Override
  public boolean equals(Object other)
  {
    return other != null && other.getClass() == getClass() && ((BFrozenEnum)other).ordinal == ordinal;
  }

  @Override
  public String encodeToString() { return getTag(); }

  @Override
  public BObject decodeFromString(String s) { return getRange().get(s); }

  @Override
  public String toString() { return getTag(); }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFrozenEnum.class);

  private static final List<BEnumRange> RANGES = new ArrayList<>();

  private final int ordinal;
}
