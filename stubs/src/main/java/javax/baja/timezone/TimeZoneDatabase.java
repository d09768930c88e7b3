// Stand-in for the host framework's javax.baja.timezone.TimeZoneDatabase (the host is not part of this repository).
package javax.baja.timezone;

import java.time.DateTimeException;
import java.time.ZoneId;
import java.util.TreeSet;

/** The time zones known to the runtime (the java.time zone database). */
public final class TimeZoneDatabase
{
  private TimeZoneDatabase() {}

  /** Every zone id, sorted. */
  public static String[] getAllSupportedZoneIds()
  {
    return new TreeSet<>(ZoneId.getAvailableZoneIds()).toArray(new String[0]);
  }

  /** The zone of the given id, or null for an unknown id. */
  public static BTimeZone getTimeZone(String id)
  {
    try
    {
      return new BTimeZone(ZoneId.of(id));
    }
    catch (DateTimeException e)
    {
      return null;
    }
  }
}
