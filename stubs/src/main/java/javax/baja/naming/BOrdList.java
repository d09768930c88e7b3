// Stand-in for the host framework's javax.baja.naming.BOrdList (the host is not part of this repository).
package javax.baja.naming;

import java.util.Arrays;
import java.util.Iterator;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** An immutable list of ords; encoded as the ords joined by newlines. */
public final class BOrdList
  extends BSimple
  implements Iterable<BOrd>
{
  public static final BOrdList NULL = new BOrdList(new BOrd[0]);
  public static final BOrdList DEFAULT = NULL;

  public static BOrdList make(BOrd[] ords)
  {
    return ords.length == 0 ? NULL : new BOrdList(ords.clone());
  }

  public static BOrdList add(BOrdList list, BOrd ord)
  {
    BOrd[] ords = Arrays.copyOf(list.ords, list.ords.length + 1);
    ords[list.ords.length] = ord;
    return new BOrdList(ords);
  }

  public static BOrdList remove(BOrdList list, int index)
  {
    BOrd[] ords = new BOrd[list.ords.length - 1];
    System.arraycopy(list.ords, 0, ords, 0, index);
    System.arraycopy(list.ords, index + 1, ords, index, list.ords.length - index - 1);
    return make(ords);
  }

  private BOrdList(BOrd[] ords)
  {
    this.ords = ords;
  }

  public int size() { return ords.length; }

  public BOrd get(int index) { return ords[index]; }

  public BOrd[] toArray() { return ords.clone(); }

  @Override
  public Iterator<BOrd> iterator() { return Arrays.asList(ords).iterator(); }

  @Override
  public String encodeToString()
  {
    StringBuilder text = new StringBuilder();
    for (BOrd ord : ords)
    {
      if (text.length() > 0)
      {
        text.append('\n');
      }
      text.append(ord.encodeToString());
    }
    return text.toString();
  }

  @Override
  public BObject decodeFromString(String encoded)
  {
    if (encoded.trim().isEmpty())
    {
      return NULL;
    }
    String[] lines = encoded.split("\n");
    BOrd[] decoded = new BOrd[lines.length];
    for (int i = 0; i < lines.length; i++)
    {
      decoded[i] = BOrd.make(lines[i]);
    }
    return make(decoded);
  }

  @Override
  public boolean equals(Object other) { return other instanceof BOrdList && Arrays.equals(((BOrdList)other).ords, ords); }

  @Override
  public int hashCode() { return Arrays.hashCode(ords); }

  @Override
  public String toString() { return encodeToString(); }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOrdList.class);

  private final BOrd[] ords;
}
