// Stand-in for the host framework's javax.baja.gx.BBrush (the host is not part of this repository).
package javax.baja.gx;

import java.io.IOException;
import java.util.Objects;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** An immutable paint: a solid color, or NULL for no paint. Encoded as the color or "null". */
public final class BBrush
  extends BSimple
{
  public static final BBrush NULL = new BBrush(null);

  public static final BBrush DEFAULT = NULL;

  public static BBrush makeSolid(BColor color)
  {
    return new BBrush(color);
  }

  /** Decodes a brush from its string form, e.g. the string of a color. */
  public static BBrush make(String s)
  {
    try
    {
      return (BBrush)NULL.decodeFromString(s);
    }
    catch (IOException e)
    {
      throw new IllegalArgumentException(e.getMessage());
    }
  }

  private BBrush(BColor color)
  {
    this.color = color;
  }

  @Override
  public boolean isNull() { return color == null; }

  @Override
  public String encodeToString()
  {
    return color == null ? "null" : color.encodeToString();
  }

  @Override
  public BObject decodeFromString(String s)
    throws IOException
  {
    if (s.trim().equals("null") || s.trim().isEmpty()) return NULL;
    return makeSolid((BColor)BColor.DEFAULT.decodeFromString(s));
  }

  @Override
  public int hashCode() { return color == null ? 0 : color.hashCode(); }

  @Override
  public boolean equals(Object other)
  {
    return other instanceof BBrush && Objects.equals(((BBrush)other).color, color);
  }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBrush.class);

  private final BColor color;
}
