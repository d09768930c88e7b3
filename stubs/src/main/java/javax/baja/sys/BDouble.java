// Stand-in for the host framework's javax.baja.sys.BDouble (the host is not part of this repository).
package javax.baja.sys;

import javax.baja.data.BIDataValue;

/** An immutable double. */
public final class BDouble extends BNumber
  implements BIDataValue
{
  public static BDouble make(double value) { return new BDouble(value); }

  /** The double written in the text ("nan", "+inf", "-inf" or a decimal). */
  public static BDouble make(String text) { return new BDouble(decode(text)); }

  private BDouble(double value) { this.value = value; }

  @Override
  public double getDouble() { return value; }

  @Override
  public double getNumeric() { return value; }

  /** The string form of a double: "nan", "+inf", "-inf" or the decimal text. */
  public static String encode(double value)
  {
    if (Double.isNaN(value)) { return "nan"; }
    if (value == Double.POSITIVE_INFINITY) { return "+inf"; }
    if (value == Double.NEGATIVE_INFINITY) { return "-inf"; }
    return String.valueOf(value);
  }

  /** Reads the form written by encode. */
  private static double decode(String s)
  {
    switch (s.trim())
    {
      case "nan": return Double.NaN;
      case "+inf": return Double.POSITIVE_INFINITY;
      case "-inf": return Double.NEGATIVE_INFINITY;
      default: return Double.parseDouble(s.trim());
    }
  }

  /** The value as text for a user, with the context's "precision" facet (decimals) if it has one. */
  public static String toString(double value, Context cx)
  {
    int precision = cx == null ? -1 : cx.getFacets().geti(BFacets.PRECISION, -1);
    return precision < 0 ? encode(value) : String.format("%." + precision + "f", value);
  }

  @Override
  public int hashCode() { return Double.hashCode(value); }

  @Override
  public boolean equals(Object other) { return other instanceof BDouble && Double.compare(((BDouble)other).value, value) == 0; }

  @Override
  public String toString() { return String.valueOf(value); }

  @Override
  public String encodeToString() { return encode(value); }

  @Override
  public BObject decodeFromString(String s) { return make(decode(s)); }

  public static final BDouble DEFAULT = new BDouble(0);

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDouble.class);

  private final double value;
}
