// Stand-in for the host framework's javax.baja.gx.BInsets (the host is not part of this repository).
package javax.baja.gx;

import java.io.IOException;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** Immutable space around the four sides of an area, encoded as "top right bottom left". */
public final class BInsets
  extends BSimple
{
  public static final BInsets DEFAULT = new BInsets(0, 0, 0, 0);

  public static BInsets make(double top, double right, double bottom, double left)
  {
    return new BInsets(top, right, bottom, left);
  }

  /** The same space on every side. */
  public static BInsets make(double all)
  {
    return new BInsets(all, all, all, all);
  }

  private BInsets(double top, double right, double bottom, double left)
  {
    this.top = top;
    this.right = right;
    this.bottom = bottom;
    this.left = left;
  }


  @Override
  public String encodeToString()
  {
    return format(top) + " " + format(right) + " " + format(bottom) + " " + format(left);
  }

  @Override
  public BObject decodeFromString(String s)
    throws IOException
  {
    String[] parts = s.trim().split("\\s+");
    try
    {
      if (parts.length == 1) return make(Double.parseDouble(parts[0]));
      if (parts.length == 4)
      {
        return make(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]),
          Double.parseDouble(parts[2]), Double.parseDouble(parts[3]));
      }
    }
    catch (NumberFormatException e)
    {
      // reported below
    }
    throw new IOException("Invalid insets: " + s);
  }

  static String format(double value)
  {
    return value == Math.rint(value) ? String.valueOf((long)value) : String.valueOf(value);
  }

  @Override
  public int hashCode() { return encodeToString().hashCode(); }

  @Override
  public boolean equals(Object other) { return other instanceof BInsets && ((BInsets)other).encodeToString().equals(encodeToString()); }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BInsets.class);

  private final double top;
  private final double right;
  private final double bottom;
  private final double left;
}
