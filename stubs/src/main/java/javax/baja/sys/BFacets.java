// Stand-in for the host framework's javax.baja.sys.BFacets (the host is not part of this repository).
package javax.baja.sys;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.baja.data.BIDataValue;
import javax.baja.user.BUser;

/**
 * An immutable, ordered set of named values that describe how to show or check a value. The
 * string form is "name=code:value|name2=code:value2": code is s (string), b (boolean),
 * i (integer), l (long), d (double), or the type name of any other simple; '$' and '|' in a value
 * are written "$24" and "$7c".
 */
public final class BFacets
  extends BSimple
  implements BIDataValue, Context
{
  public static final String FIELD_EDITOR = "fieldEditor";
  public static final String FIELD_WIDTH = "fieldWidth";
  public static final String MIN = "min";
  public static final String MAX = "max";
  public static final String ORD_RELATIVIZE = "ordRelativize";
  public static final String PRECISION = "precision";
  public static final String SHOW_MILLISECONDS = "showMilliseconds";
  public static final String SHOW_SECONDS = "showSeconds";
  public static final String SHOW_UNITS = "showUnits";
  public static final String TRUE_TEXT = "trueText";
  public static final String FALSE_TEXT = "falseText";
  public static final String UNITS = "units";

  public static final BFacets NULL = new BFacets(new LinkedHashMap<>());
  public static final BFacets DEFAULT = NULL;

////////////////////////////////////////////////////////////////
// Factories
////////////////////////////////////////////////////////////////

  public static BFacets make(String name, BIDataValue value)
  {
    return make(new String[] { name }, new BIDataValue[] { value });
  }

  public static BFacets make(String name, String value) { return make(name, BString.make(value)); }

  public static BFacets make(String name, boolean value) { return make(name, BBoolean.make(value)); }

  public static BFacets make(String name, int value) { return make(name, BInteger.make(value)); }

  public static BFacets make(String name, long value) { return make(name, BLong.make(value)); }

  public static BFacets make(String name1, BIDataValue value1, String name2, BIDataValue value2)
  {
    return make(new String[] { name1, name2 }, new BIDataValue[] { value1, value2 });
  }

  /** Facets from parallel arrays of names and values. */
  public static BFacets make(String[] names, BIDataValue[] values)
  {
    Map<String, BObject> map = new LinkedHashMap<>();
    for (int i = 0; i < names.length; i++)
    {
      if (values[i] != null)
      {
        map.put(names[i], (BObject)values[i]);
      }
    }
    return map.isEmpty() ? NULL : new BFacets(map);
  }

  /** The facets themselves, or NULL for null. */
  public static BFacets make(BFacets facets)
  {
    return facets == null ? NULL : facets;
  }

  /** The base facets with those of the overlay added or replaced; either may be null. */
  public static BFacets make(BFacets base, BFacets overlay)
  {
    if (base == null || base.isNull())
    {
      return make(overlay);
    }
    if (overlay == null || overlay.isNull())
    {
      return base;
    }
    Map<String, BObject> map = new LinkedHashMap<>(base.map);
    map.putAll(overlay.map);
    return new BFacets(map);
  }

  /** The base facets with one value added or replaced (a null value removes the name). */
  public static BFacets make(BFacets base, String name, BIDataValue value)
  {
    Map<String, BObject> map = new LinkedHashMap<>(make(base).map);
    if (value == null)
    {
      map.remove(name);
    }
    else
    {
      map.put(name, (BObject)value);
    }
    return map.isEmpty() ? NULL : new BFacets(map);
  }

  /** Facets decoded from their string form. */
  public static BFacets make(String encoded)
  {
    return decode(encoded);
  }

  /** The base facets without the name. */
  public static BFacets makeRemove(BFacets base, String name)
  {
    return make(base, name, null);
  }

  public static BFacets makeBoolean(String trueText, String falseText)
  {
    return make(TRUE_TEXT, BString.make(trueText), FALSE_TEXT, BString.make(falseText));
  }

  public static BFacets makeNumeric(int precision)
  {
    return make(PRECISION, BInteger.make(precision));
  }

  public static BFacets makeEnum(BEnumRange range)
  {
    return make(RANGE, range);
  }

  private BFacets(Map<String, BObject> map)
  {
    this.map = map;
  }

////////////////////////////////////////////////////////////////
// Access
////////////////////////////////////////////////////////////////

  /** The value with the name, or null. */
  public BObject get(String name)
  {
    return map.get(name);
  }

  /** The value with the name, or the default. */
  public BObject get(String name, BObject defaultValue)
  {
    BObject value = map.get(name);
    return value == null ? defaultValue : value;
  }

  @Override
  public BObject getFacet(String name)
  {
    return map.get(name);
  }

  /** No user: facets are a context without one. */
  @Override
  public BUser getUser()
  {
    return null;
  }

  /** No language: facets are a context without one. */
  @Override
  public String getLanguage()
  {
    return "";
  }

  /** These facets (facets serve as a context). */
  @Override
  public BFacets getFacets()
  {
    return this;
  }

  /** The value's text (strings as they are, others encoded), or the default. */
  public String gets(String name, String defaultValue)
  {
    BObject value = map.get(name);
    return value == null ? defaultValue : value.toString();
  }

  public int geti(String name, int defaultValue)
  {
    BObject value = map.get(name);
    return value instanceof BNumber ? ((BNumber)value).getInt() : defaultValue;
  }

  public long getl(String name, long defaultValue)
  {
    BObject value = map.get(name);
    return value instanceof BNumber ? ((BNumber)value).getLong() : defaultValue;
  }

  public boolean getb(String name, boolean defaultValue)
  {
    BObject value = map.get(name);
    return value instanceof BBoolean ? ((BBoolean)value).getBoolean() : defaultValue;
  }

  @Override
  public boolean isNull()
  {
    return map.isEmpty();
  }

  @Override
  public int hashCode() { return map.hashCode(); }

  @Override
  public boolean equals(Object other)
  {
    return other instanceof BFacets && ((BFacets)other).map.equals(map);
  }

  @Override
  public String toString()
  {
    return encodeToString();
  }

////////////////////////////////////////////////////////////////
// Encoding
////////////////////////////////////////////////////////////////

  @Override
  public String encodeToString()
  {
    StringBuilder text = new StringBuilder();
    for (Map.Entry<String, BObject> entry : map.entrySet())
    {
      if (text.length() > 0)
      {
        text.append('|');
      }
      text.append(entry.getKey()).append('=').append(encodeValue(entry.getValue()));
    }
    return text.toString();
  }

  @Override
  public BObject decodeFromString(String s)
  {
    return decode(s);
  }

  private static String encodeValue(BObject value)
  {
    String code;
    if (value instanceof BString) { code = "s"; }
    else if (value instanceof BBoolean) { code = "b"; }
    else if (value instanceof BInteger) { code = "i"; }
    else if (value instanceof BLong) { code = "l"; }
    else if (value instanceof BDouble) { code = "d"; }
    else { code = value.getType().toString(); }
    String text;
    try
    {
      text = value instanceof BSimple ? ((BSimple)value).encodeToString() : value.toString();
    }
    catch (IOException e)
    {
      throw new BajaRuntimeException("Cannot encode facet value " + value, e);
    }
    return code + ":" + text.replace("$", "$24").replace("|", "$7c");
  }

  private static BFacets decode(String encoded)
  {
    if (encoded == null || encoded.trim().isEmpty())
    {
      return NULL;
    }
    Map<String, BObject> map = new LinkedHashMap<>();
    for (String part : encoded.split("\\|"))
    {
      int equals = part.indexOf('=');
      if (equals < 0)
      {
        throw new BajaRuntimeException("Bad facets: " + encoded);
      }
      map.put(part.substring(0, equals), decodeValue(part.substring(equals + 1)));
    }
    return new BFacets(map);
  }

  private static BObject decodeValue(String encoded)
  {
    int colon = encoded.indexOf(':');
    String code = encoded.substring(0, colon);
    String rest = encoded.substring(colon + 1);
    if (code.length() > 1)
    {
      // a type name "module:Name" has its own colon
      int second = rest.indexOf(':');
      code = code + ":" + rest.substring(0, second);
      rest = rest.substring(second + 1);
    }
    String text = rest.replace("$7c", "|").replace("$24", "$");
    switch (code)
    {
      case "s": return BString.make(text);
      case "b": return BBoolean.make(text);
      case "i": return BInteger.make(text);
      case "l": return BLong.make(Long.parseLong(text));
      case "d": return BDouble.DEFAULT.decodeFromString(text);
      default:
        try
        {
          return ((BSimple)Sys.getType(code).getInstance()).decodeFromString(text);
        }
        catch (IOException e)
        {
          throw new BajaRuntimeException("Cannot decode facet value " + encoded, e);
        }
    }
  }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFacets.class);

  private static final String RANGE = "range";

  private final Map<String, BObject> map;
}
