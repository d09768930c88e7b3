// Stand-in for the host framework's javax.baja.naming.BOrd (the host is not part of this repository).
package javax.baja.naming;

import java.util.ArrayList;
import java.util.List;

import javax.baja.bql.BqlQuery;
import javax.baja.file.FilePath;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * An object's address: queries "scheme:body" joined by '|', resolved one after another, each on
 * the object the previous one led to. The schemes understood here are "local", "fox", "foxs"
 * (this process: nothing to do), "station" (the station root), "slot" (slot path, absolute from
 * the station root), "h" (component handle), "file" (a file under the station's home folder, "^"
 * being that folder), "module" (the module's resources on the class path), "bql" (a query over
 * the component tree below the current object) and "view" (no change of object).
 */
public final class BOrd
  extends BSimple
{
  public static final BOrd NULL = new BOrd("null");
  public static final BOrd DEFAULT = NULL;

  public static BOrd make(String ord)
  {
    if (ord == null)
    {
      return NULL;
    }
    String trimmed = ord.trim();
    if (trimmed.isEmpty() || trimmed.equals("null"))
    {
      return NULL;
    }
    return new BOrd(trimmed);
  }

  public static BOrd make(BOrd base, String child)
  {
    return make(base, make(child));
  }

  public static BOrd make(BOrd base, BOrd child)
  {
    if (base == null || base.isNull())
    {
      return child;
    }
    if (child == null || child.isNull())
    {
      return base;
    }
    return new BOrd(base.text + "|" + child.text);
  }

  public static BOrd make(OrdQuery query)
  {
    return make(query.toString());
  }

  public static BOrd make(OrdQuery[] queries)
  {
    StringBuilder text = new StringBuilder();
    for (OrdQuery query : queries)
    {
      if (text.length() > 0)
      {
        text.append('|');
      }
      text.append(query.toString());
    }
    return make(text.toString());
  }

  private BOrd(String text)
  {
    this.text = text;
  }

  public boolean isNull() { return this == NULL || text.equals("null"); }

////////////////////////////////////////////////////////////////
// Queries
////////////////////////////////////////////////////////////////

  /** The queries of this ord, in order. */
  public OrdQuery[] parse()
  {
    if (isNull())
    {
      return new OrdQuery[0];
    }
    List<OrdQuery> queries = new ArrayList<>();
    for (String part : text.split("\\|"))
    {
      if (!part.trim().isEmpty())
      {
        queries.add(parseQuery(part.trim()));
      }
    }
    return queries.toArray(new OrdQuery[0]);
  }

  /**
   * The same ord with consecutive "file:" queries, and consecutive "slot:" queries, joined into
   * one: a relative one is appended to the one before, an absolute one replaces it.
   */
  public BOrd normalize()
  {
    List<OrdQuery> queries = new ArrayList<>();
    for (OrdQuery query : parse())
    {
      OrdQuery last = queries.isEmpty() ? null : queries.get(queries.size() - 1);
      if (last instanceof FilePath && query instanceof FilePath)
      {
        queries.set(queries.size() - 1, joinFilePaths((FilePath)last, (FilePath)query));
      }
      else if (last instanceof SlotPath && query instanceof SlotPath)
      {
        queries.set(queries.size() - 1, joinSlotPaths((SlotPath)last, (SlotPath)query));
      }
      else
      {
        queries.add(query);
      }
    }
    return make(queries.toArray(new OrdQuery[0]));
  }

  /** The ord without its host part ("local:", "ip:..."), as seen from within its host. */
  public BOrd relativizeToHost()
  {
    List<OrdQuery> queries = new ArrayList<>();
    for (OrdQuery query : parse())
    {
      if (!queries.isEmpty() || !(query.getScheme().equals("local") || query.getScheme().equals("ip")))
      {
        queries.add(query);
      }
    }
    return make(queries.toArray(new OrdQuery[0]));
  }

  private static OrdQuery parseQuery(String part)
  {
    int colon = part.indexOf(':');
    if (colon <= 0)
    {
      return new SchemeQuery("", part);
    }
    String scheme = part.substring(0, colon);
    String body = part.substring(colon + 1);
    switch (scheme)
    {
      case "slot": return new SlotPath(body);
      case "file": return new FilePath(body);
      case "bql": return BqlQuery.make(body);
      case "view": return new ViewQuery(body);
      default: return new SchemeQuery(scheme, body);
    }
  }

  private static FilePath joinFilePaths(FilePath base, FilePath child)
  {
    String childBody = child.getBody();
    if (child.isAbsolute())
    {
      return child;
    }
    String baseBody = base.getBody();
    if (baseBody.isEmpty() || baseBody.endsWith("/") || baseBody.equals("^"))
    {
      return new FilePath(baseBody + childBody);
    }
    return new FilePath(baseBody + "/" + childBody);
  }

  private static SlotPath joinSlotPaths(SlotPath base, SlotPath child)
  {
    if (child.isAbsolute())
    {
      return child;
    }
    String baseBody = base.getBody();
    return new SlotPath(baseBody.endsWith("/") ? baseBody + child.getBody() : baseBody + "/" + child.getBody());
  }

////////////////////////////////////////////////////////////////
// Resolve
////////////////////////////////////////////////////////////////

  public OrdTarget resolve()
  {
    return resolve(null, null);
  }

  public OrdTarget resolve(BObject base)
  {
    return resolve(base, null);
  }

  /**
   * Resolves every query in turn, starting from the base (the station root when there is none).
   * Throws UnresolvedException when a query leads nowhere.
   */
  public OrdTarget resolve(BObject base, Context cx)
  {
    if (isNull())
    {
      throw new UnresolvedException("null ord");
    }
    // This stub never uses the context, while the framework's resolution passes it on to the
    // target it returns.
    BObject current = base != null ? base : Sys.getStation();
    for (OrdQuery query : normalize().parse())
    {
      current = OrdResolver.resolve(query, current, this);
    }
    return new OrdTarget(current);
  }

  public BObject get()
  {
    return resolve().get();
  }

  public BObject get(BObject base)
  {
    return resolve(base).get();
  }

  public BObject get(BObject base, Context cx)
  {
    return resolve(base, cx).get();
  }

////////////////////////////////////////////////////////////////
// Simple
////////////////////////////////////////////////////////////////

  @Override
  public String encodeToString()
  {
    return text;
  }

  @Override
  public BObject decodeFromString(String encoded)
  {
    return make(encoded);
  }

  @Override
  public boolean equals(Object other) { return other instanceof BOrd && ((BOrd)other).text.equals(text); }

  @Override
  public int hashCode() { return text.hashCode(); }

  @Override
  public String toString() { return text; }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOrd.class);

  private final String text;
}
