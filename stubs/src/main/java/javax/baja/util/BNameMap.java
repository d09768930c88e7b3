// Stand-in for the host framework's javax.baja.util.BNameMap (the host is not part of this repository).
package javax.baja.util;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A map from slot names to texts (such as display names), encoded as "name=text;name=text". */
public final class BNameMap
  extends BSimple
{
  /**
   * Unlike the real class, this stub has no public make method and no lookup of a name's text, so
   * instances come only from DEFAULT or decodeFromString.
   */
  private BNameMap(Map<String, String> entries)
  {
    this.entries = entries;
  }

  @Override
  public String encodeToString()
  {
    StringBuilder text = new StringBuilder();
    for (Map.Entry<String, String> entry : entries.entrySet())
    {
      text.append(text.length() == 0 ? "" : ";").append(entry.getKey()).append('=').append(entry.getValue());
    }
    return text.toString();
  }

  @Override
  public BObject decodeFromString(String text)
    throws IOException
  {
    Map<String, String> decoded = new TreeMap<>();
    for (String pair : text.split(";"))
    {
      if (pair.isEmpty())
      {
        continue;
      }
      int equals = pair.indexOf('=');
      if (equals <= 0)
      {
        throw new IOException("Invalid name map: " + text);
      }
      decoded.put(pair.substring(0, equals), pair.substring(equals + 1));
    }
    return decoded.isEmpty() ? DEFAULT : new BNameMap(decoded);
  }

  @Override
  public int hashCode()
  {
    return entries.hashCode();
  }

  @Override
  public boolean equals(Object other)
  {
    return other instanceof BNameMap && ((BNameMap)other).entries.equals(entries);
  }

  private final Map<String, String> entries;

  public static final BNameMap DEFAULT = new BNameMap(new TreeMap<>());

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNameMap.class);
}
