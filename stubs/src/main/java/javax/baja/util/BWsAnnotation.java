// Stand-in for the host framework's javax.baja.util.BWsAnnotation (the host is not part of this repository).
package javax.baja.util;

import java.io.IOException;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Where a component sits on a wire sheet: the position p,q and the width in wire sheet units,
 * plus a fourth number, the height (0 for the default). Encoded as "p,q,width[,height]".
 */
public final class BWsAnnotation
  extends BSimple
{
  public static BWsAnnotation make(int p, int q, int wixelWidth)
  {
    return new BWsAnnotation(p, q, wixelWidth, 0);
  }

  public static BWsAnnotation make(int p, int q, int wixelWidth, int wixelHeight)
  {
    return new BWsAnnotation(p, q, wixelWidth, wixelHeight);
  }

  /** The position of the second annotation, with the first one's size wherever the second has none. */
  public static BWsAnnotation merge(BWsAnnotation base, BWsAnnotation position)
  {
    return new BWsAnnotation(position.p, position.q,
      position.wixelWidth != 0 ? position.wixelWidth : base.wixelWidth,
      position.wixelHeight != 0 ? position.wixelHeight : base.wixelHeight);
  }

  private BWsAnnotation(int p, int q, int wixelWidth, int wixelHeight)
  {
    this.p = p;
    this.q = q;
    this.wixelWidth = wixelWidth;
    this.wixelHeight = wixelHeight;
  }

  @Override
  public String encodeToString()
  {
    return p + "," + q + "," + wixelWidth + (wixelHeight != 0 ? "," + wixelHeight : "");
  }

  @Override
  public BObject decodeFromString(String text)
    throws IOException
  {
    String[] parts = text.split(",");
    try
    {
      return new BWsAnnotation(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
        Integer.parseInt(parts[2].trim()), parts.length > 3 ? Integer.parseInt(parts[3].trim()) : 0);
    }
    catch (RuntimeException e)
    {
      throw new IOException("Invalid wire sheet annotation: " + text);
    }
  }

  @Override
  public int hashCode()
  {
    return ((p * 31 + q) * 31 + wixelWidth) * 31 + wixelHeight;
  }

  @Override
  public boolean equals(Object other)
  {
    if (!(other instanceof BWsAnnotation))
    {
      return false;
    }
    BWsAnnotation that = (BWsAnnotation)other;
    return that.p == p && that.q == q && that.wixelWidth == wixelWidth && that.wixelHeight == wixelHeight;
  }

  public final int p;
  public final int q;
  public final int wixelWidth;
  private final int wixelHeight;

  public static final BWsAnnotation DEFAULT = new BWsAnnotation(0, 0, 8, 0);

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWsAnnotation.class);
}
