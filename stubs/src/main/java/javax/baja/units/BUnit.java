// Stand-in for the host framework's javax.baja.units.BUnit (the host is not part of this repository).
package javax.baja.units;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.baja.data.BIDataValue;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A unit of measure, known by its name ("celsius"). A unit has a symbol, a dimension and the
 * scale and offset that turn one of it into the SI unit of its dimension. The common units are
 * built in; {@link #make} registers further ones. Encoded as its name.
 */
public final class BUnit
  extends BSimple
  implements BIDataValue
{
  /** The unit of the given name. */
  public static BUnit getUnit(String name)
  {
    synchronized (units)
    {
      BUnit unit = units.get(name);
      if (unit == null)
      {
        throw new UnitException("Unknown unit: " + name);
      }
      return unit;
    }
  }

  /** Registers a unit, or returns the one already registered under the name. */
  public static BUnit make(String name, String symbol, BDimension dimension, double scale)
  {
    return define(name, symbol, dimension, scale, 0);
  }

  private static BUnit define(String name, String symbol, BDimension dimension, double scale, double offset)
  {
    synchronized (units)
    {
      BUnit unit = units.get(name);
      if (unit == null)
      {
        unit = new BUnit(name, symbol, dimension, scale, offset);
        units.put(name, unit);
      }
      return unit;
    }
  }

  private BUnit(String name, String symbol, BDimension dimension, double scale, double offset)
  {
    this.name = name;
    this.symbol = symbol;
    this.dimension = dimension;
    this.scale = scale;
    this.offset = offset;
  }

  public String getSymbol(Context context)
  {
    return symbol;
  }

  @Override
  public boolean isNull()
  {
    return this == NULL;
  }

  @Override
  public String encodeToString()
  {
    return name;
  }

  @Override
  public BObject decodeFromString(String text)
    throws IOException
  {
    if (text.equals(NULL.name))
    {
      return NULL;
    }
    try
    {
      return getUnit(text);
    }
    catch (UnitException e)
    {
      throw new IOException(e.getMessage());
    }
  }

  @Override
  public int hashCode()
  {
    return name.hashCode();
  }

  @Override
  public boolean equals(Object other)
  {
    return other instanceof BUnit && ((BUnit)other).name.equals(name);
  }

  private final String name;
  private final String symbol;
  private final BDimension dimension;
  /**
   * The stub stores scale and offset but converts nothing with them, unlike the real class, which
   * converts values between units of the same dimension.
   */
  private final double scale;
  private final double offset;

  private static final Map<String, BUnit> units = new HashMap<>();

  public static final BUnit NULL = new BUnit("null", "", BDimension.DEFAULT, 1, 0);
  public static final BUnit DEFAULT = NULL;

  private static BDimension dimension(int m, int kg, int sec, int a, int k, int mol, int cd, int dollar)
  {
    return BDimension.make(m, kg, sec, a, k, mol, cd, dollar);
  }

  /**
   * The stub builds a fixed set of units in this block, unlike the real class, which reads its
   * units from the unit database; a name missing here makes getUnit throw even where the real
   * station knows that unit.
   */
  static
  {
    BDimension none = dimension(0, 0, 0, 0, 0, 0, 0, 0);
    BDimension length = dimension(1, 0, 0, 0, 0, 0, 0, 0);
    BDimension area = dimension(2, 0, 0, 0, 0, 0, 0, 0);
    BDimension volume = dimension(3, 0, 0, 0, 0, 0, 0, 0);
    BDimension mass = dimension(0, 1, 0, 0, 0, 0, 0, 0);
    BDimension time = dimension(0, 0, 1, 0, 0, 0, 0, 0);
    BDimension current = dimension(0, 0, 0, 1, 0, 0, 0, 0);
    BDimension temperature = dimension(0, 0, 0, 0, 1, 0, 0, 0);
    BDimension voltage = dimension(2, 1, -3, -1, 0, 0, 0, 0);
    BDimension power = dimension(2, 1, -3, 0, 0, 0, 0, 0);
    BDimension energy = dimension(2, 1, -2, 0, 0, 0, 0, 0);
    BDimension pressure = dimension(-1, 1, -2, 0, 0, 0, 0, 0);
    BDimension frequency = dimension(0, 0, -1, 0, 0, 0, 0, 0);
    BDimension speed = dimension(1, 0, -1, 0, 0, 0, 0, 0);
    BDimension flow = dimension(3, 0, -1, 0, 0, 0, 0, 0);
    BDimension illuminance = dimension(-2, 0, 0, 0, 0, 0, 1, 0);
    BDimension money = dimension(0, 0, 0, 0, 0, 0, 0, 1);

    define("percent", "%", none, 0.01, 0);
    define("parts_per_million", "ppm", none, 1e-6, 0);
    define("meter", "m", length, 1, 0);
    define("kilometer", "km", length, 1000, 0);
    define("centimeter", "cm", length, 0.01, 0);
    define("millimeter", "mm", length, 0.001, 0);
    define("foot", "ft", length, 0.3048, 0);
    define("inch", "in", length, 0.0254, 0);
    define("mile", "mi", length, 1609.344, 0);
    define("square_meter", "m\u00b2", area, 1, 0);
    define("square_foot", "ft\u00b2", area, 0.09290304, 0);
    define("cubic_meter", "m\u00b3", volume, 1, 0);
    define("liter", "l", volume, 0.001, 0);
    define("gallon", "gal", volume, 0.003785411784, 0);
    define("kilogram", "kg", mass, 1, 0);
    define("gram", "g", mass, 0.001, 0);
    define("pound", "lb", mass, 0.45359237, 0);
    define("second", "s", time, 1, 0);
    define("millisecond", "ms", time, 0.001, 0);
    define("minute", "min", time, 60, 0);
    define("hour", "h", time, 3600, 0);
    define("day", "d", time, 86400, 0);
    define("kelvin", "K", temperature, 1, 0);
    define("celsius", "\u00b0C", temperature, 1, 273.15);
    define("fahrenheit", "\u00b0F", temperature, 5.0 / 9.0, 273.15 - 32 * 5.0 / 9.0);
    define("ampere", "A", current, 1, 0);
    define("milliampere", "mA", current, 0.001, 0);
    define("volt", "V", voltage, 1, 0);
    define("millivolt", "mV", voltage, 0.001, 0);
    define("watt", "W", power, 1, 0);
    define("kilowatt", "kW", power, 1000, 0);
    define("megawatt", "MW", power, 1e6, 0);
    define("watt_hour", "Wh", energy, 3600, 0);
    define("kilowatt_hour", "kWh", energy, 3.6e6, 0);
    define("pascal", "Pa", pressure, 1, 0);
    define("kilopascal", "kPa", pressure, 1000, 0);
    define("bar", "bar", pressure, 100000, 0);
    define("pounds_per_square_inch", "psi", pressure, 6894.757293168, 0);
    define("hertz", "Hz", frequency, 1, 0);
    define("meters_per_second", "m/s", speed, 1, 0);
    define("kilometers_per_hour", "km/h", speed, 1 / 3.6, 0);
    define("miles_per_hour", "mph", speed, 0.44704, 0);
    define("cubic_meters_per_hour", "m\u00b3/h", flow, 1 / 3600.0, 0);
    define("liters_per_second", "l/s", flow, 0.001, 0);
    define("cubic_feet_per_minute", "cfm", flow, 0.00047194745, 0);
    define("lux", "lx", illuminance, 1, 0);
    define("dollar", "$", money, 1, 0);
  }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BUnit.class);
}
