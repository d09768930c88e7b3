// Stand-in for the host framework's javax.baja.units.BUnitConversion (the host is not part of this repository).
package javax.baja.units;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** The unit system values are shown in: none (as stored), metric or english. */
public final class BUnitConversion
  extends BFrozenEnum
{
  public static final int NONE = 0;
  public static final int METRIC = 1;
  public static final int ENGLISH = 2;

  public static final BUnitConversion none = new BUnitConversion(NONE);
  public static final BUnitConversion metric = new BUnitConversion(METRIC);
  public static final BUnitConversion english = new BUnitConversion(ENGLISH);

  public static final BUnitConversion DEFAULT = none;

  public static BUnitConversion make(int ordinal)
  {
    switch (ordinal)
    {
      case METRIC: return metric;
      case ENGLISH: return english;
      default: return none;
    }
  }

  private BUnitConversion(int ordinal) { super(ordinal); }

  /** The unit a value of the given unit is shown in under this conversion. */
  public BUnit getDesiredUnit(BUnit unit)
  {
    if (this == none)
    {
      return unit;
    }
    for (String[] pair : PAIRS)
    {
      String from = this == english ? pair[0] : pair[1];
      String to = this == english ? pair[1] : pair[0];
      if (unit.encodeToString().equals(from))
      {
        return BUnit.getUnit(to);
      }
    }
    return unit;
  }

  /** Metric units and their english counterparts. */
  private static final String[][] PAIRS = {
    { "celsius", "fahrenheit" },
    { "meter", "foot" },
    { "centimeter", "inch" },
    { "millimeter", "inch" },
    { "kilometer", "mile" },
    { "square_meter", "square_foot" },
    { "liter", "gallon" },
    { "kilogram", "pound" },
    { "kilopascal", "pounds_per_square_inch" },
    { "bar", "pounds_per_square_inch" },
    { "kilometers_per_hour", "miles_per_hour" },
    { "cubic_meters_per_hour", "cubic_feet_per_minute" },
    { "liters_per_second", "cubic_feet_per_minute" },
  };

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BUnitConversion.class);
}
