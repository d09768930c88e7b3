// Stand-in for the host framework's javax.baja.ui.BBorder (the host is not part of this repository).
package javax.baja.ui;

import java.io.IOException;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** The line drawn around a pane: a style ("none", "solid", "inset") and a width, encoded as "style width". */
public final class BBorder
  extends BSimple
{
  public static final BBorder DEFAULT = new BBorder("none", 0);
  public static final BBorder inset = new BBorder("inset", 2);

  /** A border of the given style, one pixel wide. */
  public static BBorder make(String style)
  {
    return new BBorder(style, 1);
  }

  /** A solid border of the given width. */
  public static BBorder make(double width)
  {
    return new BBorder("solid", width);
  }

  private BBorder(String style, double width)
  {
    this.style = style;
    this.width = width;
  }

  @Override
  public String encodeToString()
  {
    return style + " " + (width == Math.rint(width) ? String.valueOf((long)width) : String.valueOf(width));
  }

  @Override
  public BObject decodeFromString(String s)
    throws IOException
  {
    String[] parts = s.trim().split("\\s+");
    try
    {
      if (parts.length == 1) return make(parts[0]);
      if (parts.length == 2) return new BBorder(parts[0], Double.parseDouble(parts[1]));
    }
    catch (NumberFormatException e)
    {
      // reported below
    }
    throw new IOException("Invalid border: " + s);
  }

  @Override
  public int hashCode() { return encodeToString().hashCode(); }

  @Override
  public boolean equals(Object other) { return other instanceof BBorder && ((BBorder)other).encodeToString().equals(encodeToString()); }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBorder.class);

  private final String style;
  private final double width;
}
