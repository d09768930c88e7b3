// Stand-in for the host framework's javax.baja.gx.BSize (the host is not part of this repository).
package javax.baja.gx;

import java.io.IOException;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** An immutable width and height, encoded as "width,height". */
public final class BSize
  extends BSimple
{
  public static final BSize DEFAULT = new BSize(0, 0);

  public static BSize make(double width, double height)
  {
    return new BSize(width, height);
  }

  private BSize(double width, double height)
  {
    this.width = width;
    this.height = height;
  }


  @Override
  public String encodeToString()
  {
    return BInsets.format(width) + "," + BInsets.format(height);
  }

  @Override
  public BObject decodeFromString(String s)
    throws IOException
  {
    String[] parts = s.split(",");
    try
    {
      if (parts.length == 2) return make(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
    }
    catch (NumberFormatException e)
    {
      // reported below
    }
    throw new IOException("Invalid size: " + s);
  }

  @Override
  public int hashCode() { return encodeToString().hashCode(); }

  @Override
  public boolean equals(Object other) { return other instanceof BSize && ((BSize)other).encodeToString().equals(encodeToString()); }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSize.class);

  private final double width;
  private final double height;
}
