// Stand-in for the host framework's javax.baja.units.BDimension (the host is not part of this repository).
package javax.baja.units;

import java.io.IOException;
import java.util.Arrays;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The physical dimension of a unit: the exponents of meter, kilogram, second, ampere, kelvin,
 * mole, candela and dollar. Encoded as the eight exponents, e.g. "1,0,-1,0,0,0,0,0" for speed.
 */
public final class BDimension
  extends BSimple
{
  public static BDimension make(int m, int kg, int sec, int a, int k, int mol, int cd, int dollar)
  {
    return new BDimension(new int[] { m, kg, sec, a, k, mol, cd, dollar });
  }

  private BDimension(int[] exponents)
  {
    this.exponents = exponents;
  }

  @Override
  public String encodeToString()
  {
    StringBuilder text = new StringBuilder();
    for (int i = 0; i < exponents.length; i++)
    {
      text.append(i == 0 ? "" : ",").append(exponents[i]);
    }
    return text.toString();
  }

  @Override
  public BObject decodeFromString(String text)
    throws IOException
  {
    String[] parts = text.split(",");
    if (parts.length != 8)
    {
      throw new IOException("Invalid dimension: " + text);
    }
    int[] decoded = new int[8];
    try
    {
      for (int i = 0; i < 8; i++)
      {
        decoded[i] = Integer.parseInt(parts[i].trim());
      }
    }
    catch (NumberFormatException e)
    {
      throw new IOException("Invalid dimension: " + text);
    }
    return new BDimension(decoded);
  }

  @Override
  public int hashCode()
  {
    return Arrays.hashCode(exponents);
  }

  @Override
  public boolean equals(Object other)
  {
    return other instanceof BDimension && Arrays.equals(((BDimension)other).exponents, exponents);
  }

  private final int[] exponents;

  public static final BDimension DEFAULT = new BDimension(new int[8]);

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDimension.class);
}
