// Stand-in for the host framework's com.tridium.workbench.util.FloatingPointHelper (the host is not part of this repository).
package com.tridium.workbench.util;

import javax.baja.sys.BNumber;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;

/**
 * Parses the text of a floating point field and checks it against the "min" and "max" facets of
 * the context it was made with.
 */
public final class FloatingPointHelper
{
  /** A helper for the kind of number value is (every kind is parsed as a double). */
  public static FloatingPointHelper makeFor(BObject value, Context cx)
  {
    return new FloatingPointHelper(cx);
  }

  public static FloatingPointHelper makeDouble(Context cx)
  {
    return new FloatingPointHelper(cx);
  }

  private FloatingPointHelper(Context cx)
  {
    min = limit(cx, "min", Double.NEGATIVE_INFINITY);
    max = limit(cx, "max", Double.POSITIVE_INFINITY);
  }

  private static double limit(Context cx, String name, double none)
  {
    BObject facet = cx == null ? null : cx.getFacet(name);
    return facet instanceof BNumber ? ((BNumber)facet).getNumeric() : none;
  }

  /**
   * The number the text stands for ("nan", "+inf" and "-inf" included).
   * @throws NumberFormatException when the text is not a number or lies outside min..max.
   */
  public double parseAndValidate(String text)
  {
    String trimmed = text.trim();
    double value;
    if (trimmed.equalsIgnoreCase("nan")) value = Double.NaN;
    else if (trimmed.equalsIgnoreCase("+inf") || trimmed.equalsIgnoreCase("inf")) value = Double.POSITIVE_INFINITY;
    else if (trimmed.equalsIgnoreCase("-inf")) value = Double.NEGATIVE_INFINITY;
    else value = Double.parseDouble(trimmed);
    if (value < min || value > max)
      throw new NumberFormatException(trimmed + " is not within " + min + ".." + max);
    return value;
  }

  private final double min;
  private final double max;
}
