// Stand-in for the host framework's javax.baja.gx.BFont (the host is not part of this repository).
package javax.baja.gx;

import java.io.IOException;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * An immutable font: a name, a point size and a bold flag, encoded as "[bold ]size name".
 * Without a screen there are no real metrics; they are derived from the size.
 */
public final class BFont
  extends BSimple
{
  public static final BFont DEFAULT = new BFont("sans-serif", 12, false);

  public static BFont make(String name, double size, boolean bold)
  {
    return new BFont(name, size, bold);
  }

  private BFont(String name, double size, boolean bold)
  {
    this.name = name;
    this.size = size;
    this.bold = bold;
  }


  /** The line height: ascent plus descent. */
  public double getHeight() { return getMaxAscent() + getMaxDescent(); }

  public double getMaxAscent() { return Math.ceil(size * 0.9); }

  public double getMaxDescent() { return Math.ceil(size * 0.25); }

  /** The width of the text, taking each character as 0.6 of the size (0.65 when bold). */
  public double width(String text)
  {
    return text.length() * size * (bold ? 0.65 : 0.6);
  }

  @Override
  public String encodeToString()
  {
    return (bold ? "bold " : "") + (size == Math.rint(size) ? String.valueOf((long)size) : String.valueOf(size)) + " " + name;
  }

  @Override
  public BObject decodeFromString(String s)
    throws IOException
  {
    String text = s.trim();
    boolean isBold = text.startsWith("bold ");
    if (isBold) text = text.substring(5).trim();
    int space = text.indexOf(' ');
    if (space < 0) throw new IOException("Invalid font: " + s);
    try
    {
      return new BFont(text.substring(space + 1).trim(), Double.parseDouble(text.substring(0, space)), isBold);
    }
    catch (NumberFormatException e)
    {
      throw new IOException("Invalid font: " + s);
    }
  }

  @Override
  public int hashCode() { return encodeToString().hashCode(); }

  @Override
  public boolean equals(Object other) { return other instanceof BFont && ((BFont)other).encodeToString().equals(encodeToString()); }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFont.class);

  private final String name;
  private final double size;
  private final boolean bold;
}
