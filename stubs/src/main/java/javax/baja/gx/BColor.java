// Stand-in for the host framework's javax.baja.gx.BColor (the host is not part of this repository).
package javax.baja.gx;

import java.io.IOException;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** An immutable RGB color, encoded as "#rrggbb". */
public final class BColor
  extends BSimple
{
  public static final BColor black = new BColor(0x000000);
  public static final BColor blue = new BColor(0x0000ff);
  public static final BColor darkGoldenrod = new BColor(0xb8860b);
  public static final BColor darkGray = new BColor(0xa9a9a9);
  public static final BColor darkSeaGreen = new BColor(0x8fbc8f);
  public static final BColor dimGray = new BColor(0x696969);
  public static final BColor green = new BColor(0x008000);
  public static final BColor lightCoral = new BColor(0xf08080);
  public static final BColor lightGray = new BColor(0xd3d3d3);
  public static final BColor orange = new BColor(0xffa500);
  public static final BColor red = new BColor(0xff0000);
  public static final BColor white = new BColor(0xffffff);

  public static final BColor DEFAULT = black;

  private BColor(int rgb)
  {
    // The mask keeps only the red, green and blue bytes, so any alpha bits given are dropped.
    // Unlike the library's BColor, which carries an alpha channel, this stub never stores or
    // encodes alpha.
    this.rgb = rgb & 0xffffff;
  }

  /** A solid brush of this color. */
  public BBrush toBrush()
  {
    return BBrush.makeSolid(this);
  }

  @Override
  public String encodeToString()
  {
    return String.format("#%06x", rgb);
  }

  @Override
  public BObject decodeFromString(String s)
    throws IOException
  {
    String text = s.trim();
    if (!text.startsWith("#") || text.length() != 7) throw new IOException("Invalid color: " + s);
    try
    {
      return new BColor(Integer.parseInt(text.substring(1), 16));
    }
    catch (NumberFormatException e)
    {
      throw new IOException("Invalid color: " + s);
    }
  }

  @Override
  public int hashCode() { return rgb; }

  @Override
  public boolean equals(Object other) { return other instanceof BColor && ((BColor)other).rgb == rgb; }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BColor.class);

  private final int rgb;
}
