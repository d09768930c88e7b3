// Stand-in for the host framework's com.tridium.util.TimeFormat (the host is not part of this repository).
package com.tridium.util;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.TextStyle;
import java.util.Locale;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;

/**
 * Formats a time with a pattern of letter runs: YYYY or YY year, MMMM month name, MMM short name,
 * MM or M month, DD or D day, HH or H hour of day, hh or h hour 1-12, mm or m minute, ss or s
 * second, SSS millisecond, a AM/PM, z zone. Other characters are copied. The context facets
 * "showSeconds" (default true) and "showMilliseconds" (default false) drop the seconds or the
 * milliseconds together with the separator before them.
 */
public final class TimeFormat
{
  private TimeFormat() {}

  public static String format(BAbsTime time, String pattern)
  {
    return format(time, pattern, null);
  }

  public static String format(BAbsTime time, String pattern, Context context)
  {
    boolean showSeconds = facet(context, "showSeconds", true);
    boolean showMilliseconds = facet(context, "showMilliseconds", false);
    ZonedDateTime t = Instant.ofEpochMilli(time.getMillis()).atZone(ZoneId.of(time.getTimeZone().getId()));
    StringBuilder text = new StringBuilder();
    int literalStart = -1;
    int index = 0;
    while (index < pattern.length())
    {
      char letter = pattern.charAt(index);
      int end = index;
      while (end < pattern.length() && pattern.charAt(end) == letter)
      {
        end++;
      }
      int count = end - index;
      String field = field(t, letter, count);
      if (field == null)
      {
        if (literalStart < 0)
        {
          literalStart = text.length();
        }
        text.append(pattern, index, end);
      }
      else if ((letter == 's' && !showSeconds) || (letter == 'S' && !(showSeconds && showMilliseconds)))
      {
        if (literalStart >= 0)
        {
          text.setLength(literalStart);
        }
        literalStart = -1;
      }
      else
      {
        text.append(field);
        literalStart = -1;
      }
      index = end;
    }
    return text.toString();
  }

  /** The text of one letter run, or null if the letter is not a field. */
  private static String field(ZonedDateTime t, char letter, int count)
  {
    switch (letter)
    {
      case 'Y': return count <= 2 ? pad(t.getYear() % 100, 2) : pad(t.getYear(), count);
      case 'M':
        if (count >= 4) return t.getMonth().getDisplayName(TextStyle.FULL, Locale.getDefault());
        if (count == 3) return t.getMonth().getDisplayName(TextStyle.SHORT, Locale.getDefault());
        return pad(t.getMonthValue(), count);
      case 'D': return pad(t.getDayOfMonth(), count);
      case 'H': return pad(t.getHour(), count);
      case 'h': return pad(t.getHour() % 12 == 0 ? 12 : t.getHour() % 12, count);
      case 'm': return pad(t.getMinute(), count);
      case 's': return pad(t.getSecond(), count);
      case 'S': return pad(t.getNano() / 1000000, 3);
      case 'a': return t.getHour() < 12 ? "AM" : "PM";
      case 'z': return t.getZone().getDisplayName(TextStyle.SHORT, Locale.getDefault());
      default: return null;
    }
  }

  private static String pad(int value, int width)
  {
    String digits = String.valueOf(value);
    StringBuilder text = new StringBuilder();
    for (int i = digits.length(); i < width; i++)
    {
      text.append('0');
    }
    return text.append(digits).toString();
  }

  private static boolean facet(Context context, String name, boolean defaultValue)
  {
    if (context == null)
    {
      return defaultValue;
    }
    BObject value = context.getFacet(name);
    return value instanceof BBoolean ? ((BBoolean)value).getBoolean() : defaultValue;
  }
}
