// Stand-in for the host framework's javax.baja.gx.BImage (the host is not part of this repository).
package javax.baja.gx;

import java.io.IOException;

import javax.baja.sys.BIcon;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * An immutable image named by the ord of its file, encoded as that ord. Nothing is loaded
 * without a screen; the size is that of the icon sets: 16 pixels for the 16-pixel icons (an
 * "x16" folder or an icon), 0 when unknown.
 */
public class BImage
  extends BSimple
{
  public static final BImage DEFAULT = new BImage("");

  public static BImage make(String ord)
  {
    return new BImage(ord);
  }

  public static BImage make(BIcon icon)
  {
    BImage image = new BImage(icon.toString());
    image.size = 16;
    return image;
  }

  private BImage(String ord)
  {
    this.ord = ord;
    this.size = ord.contains("/x16/") ? 16 : 0;
  }

  public double getWidth() { return size; }

  public double getHeight() { return size; }

  @Override
  public String encodeToString()
  {
    return ord;
  }

  @Override
  public BObject decodeFromString(String s)
    throws IOException
  {
    return make(s);
  }

  @Override
  public int hashCode() { return ord.hashCode(); }

  @Override
  public boolean equals(Object other) { return other instanceof BImage && ((BImage)other).ord.equals(ord); }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BImage.class);

  private final String ord;
  private double size;
}
