// Stand-in for the host framework's javax.baja.nre.util.SortUtil (the host is not part of this repository).
package javax.baja.nre.util;

import java.util.Arrays;
import java.util.Comparator;

/** Sorting helpers. */
public final class SortUtil
{
  private SortUtil() {}

  /**
   * Sorts the keys and puts the values in the same order as their keys. Comparable keys compare
   * naturally, others by their text; nulls come first.
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  public static void sort(Object[] keys, Object[] values, boolean ascending)
  {
    Integer[] order = new Integer[keys.length];
    for (int i = 0; i < order.length; i++)
    {
      order[i] = i;
    }
    Comparator<Integer> byKey = (a, b) ->
    {
      Object x = keys[a];
      Object y = keys[b];
      if (x == null || y == null)
      {
        return x == null ? (y == null ? 0 : -1) : 1;
      }
      if (x instanceof Comparable && x.getClass().isInstance(y))
      {
        return ((Comparable)x).compareTo(y);
      }
      return String.valueOf(x).compareTo(String.valueOf(y));
    };
    Arrays.sort(order, ascending ? byKey : byKey.reversed());
    Object[] sortedKeys = new Object[keys.length];
    Object[] sortedValues = new Object[keys.length];
    for (int i = 0; i < order.length; i++)
    {
      sortedKeys[i] = keys[order[i]];
      sortedValues[i] = values[order[i]];
    }
    System.arraycopy(sortedKeys, 0, keys, 0, keys.length);
    System.arraycopy(sortedValues, 0, values, 0, keys.length);
  }
}
