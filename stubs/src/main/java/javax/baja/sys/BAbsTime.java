// Stand-in for the host framework's javax.baja.sys.BAbsTime (the host is not part of this repository).
package javax.baja.sys;

import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import javax.baja.data.BIDataValue;
import javax.baja.timezone.BTimeZone;

/**
 * An immutable point in time: milliseconds since the epoch, shown in a time zone. The string form
 * is the ISO date-time with offset and zone, e.g. "2024-05-01T12:00:00.000+02:00[Europe/Berlin]",
 * or "null".
 */
public final class BAbsTime
  extends BSimple
  implements Comparable<BAbsTime>, BIDataValue
{
  public static final BAbsTime NULL = new BAbsTime(0, BTimeZone.UTC);
  public static final BAbsTime DEFAULT = NULL;

  public static BAbsTime now()
  {
    return new BAbsTime(Clock.millis(), BTimeZone.DEFAULT);
  }

  public static BAbsTime make(long millis)
  {
    return new BAbsTime(millis, BTimeZone.DEFAULT);
  }

  public static BAbsTime make(long millis, BTimeZone timeZone)
  {
    return new BAbsTime(millis, timeZone);
  }

  public static BAbsTime make(int year, BMonth month, int day, int hour, int minute, int second, int millisecond)
  {
    return make(year, month, day, hour, minute, second, millisecond, BTimeZone.DEFAULT);
  }

  public static BAbsTime make(int year, BMonth month, int day, int hour, int minute, int second, int millisecond, BTimeZone timeZone)
  {
    ZonedDateTime time = ZonedDateTime.of(year, month.getOrdinal() + 1, day, hour, minute, second,
      millisecond * 1000000, zone(timeZone));
    return new BAbsTime(time.toInstant().toEpochMilli(), timeZone);
  }

  /** Midnight at the start of the day, in the default time zone. */
  public static BAbsTime make(int year, BMonth month, int day)
  {
    return make(year, month, day, 0, 0, 0, 0);
  }

  /** A time from its string form or from an ISO instant such as "1900-01-01T00:00:00.0000000Z". */
  public static BAbsTime make(String text)
  {
    return (BAbsTime)NULL.decodeFromString(text);
  }

  private BAbsTime(long millis, BTimeZone timeZone)
  {
    this.millis = millis;
    this.timeZone = timeZone;
  }

  private static ZoneId zone(BTimeZone timeZone)
  {
    return ZoneId.of(timeZone.getId());
  }

  private ZonedDateTime local()
  {
    return Instant.ofEpochMilli(millis).atZone(zone(timeZone));
  }

////////////////////////////////////////////////////////////////
// Access
////////////////////////////////////////////////////////////////

  public long getMillis() { return millis; }

  public BTimeZone getTimeZone() { return timeZone; }

  public int getYear() { return local().getYear(); }

  public BMonth getMonth() { return BMonth.make(local().getMonthValue() - 1); }

  public int getDay() { return local().getDayOfMonth(); }

  public int getHour() { return local().getHour(); }

  public int getMinute() { return local().getMinute(); }

  public int getSecond() { return local().getSecond(); }

  public int getMillisecond() { return local().getNano() / 1000000; }

  public BWeekday getWeekday() { return BWeekday.make(local().getDayOfWeek().getValue() % 7); }

  /** The calendar date in the time zone. */
  public BDate getDate() { return BDate.make(this); }

  public static boolean isLeapYear(int year) { return LocalDate.of(year, 1, 1).isLeapYear(); }

  public static int getDaysInMonth(int year, BMonth month)
  {
    return LocalDate.of(year, month.getOrdinal() + 1, 1).lengthOfMonth();
  }

////////////////////////////////////////////////////////////////
// Arithmetic
////////////////////////////////////////////////////////////////

  public BAbsTime add(BRelTime time) { return new BAbsTime(millis + time.getMillis(), timeZone); }

  public BAbsTime subtract(BRelTime time) { return new BAbsTime(millis - time.getMillis(), timeZone); }

  /** The time from this one to the other (negative if the other is earlier). */
  public BRelTime delta(BAbsTime other) { return BRelTime.make(other.millis - millis); }

  /** The same instant in the default time zone. */
  public BAbsTime toNormalizedTime() { return new BAbsTime(millis, BTimeZone.DEFAULT); }

  /** The same time of day one day later, in the time zone. */
  public BAbsTime nextDay() { return new BAbsTime(local().plusDays(1).toInstant().toEpochMilli(), timeZone); }

  /** The same time of day one day earlier, in the time zone. */
  public BAbsTime prevDay() { return new BAbsTime(local().minusDays(1).toInstant().toEpochMilli(), timeZone); }

  /** The same day at the given time of day. */
  public BAbsTime timeOfDay(int hour, int minute, int second, int millisecond)
  {
    ZonedDateTime time = local().withHour(hour).withMinute(minute).withSecond(second).withNano(millisecond * 1000000);
    return new BAbsTime(time.toInstant().toEpochMilli(), timeZone);
  }

  /** The same instant, shown in UTC. */
  public BAbsTime toUtcTime() { return new BAbsTime(millis, BTimeZone.UTC); }

  public boolean isBefore(BAbsTime other) { return millis < other.millis; }

  public boolean isAfter(BAbsTime other) { return millis > other.millis; }

  @Override
  public int compareTo(BAbsTime other) { return Long.compare(millis, other.millis); }

  @Override
  public boolean isNull() { return this == NULL; }

  @Override
  public int hashCode() { return Long.hashCode(millis); }

  @Override
  public boolean equals(Object other) { return other instanceof BAbsTime && ((BAbsTime)other).millis == millis; }

////////////////////////////////////////////////////////////////
// Encoding
////////////////////////////////////////////////////////////////

  @Override
  public String encodeToString()
  {
    if (isNull())
    {
      return "null";
    }
    return FORMAT.format(local());
  }

  @Override
  public BObject decodeFromString(String s)
  {
    String text = s.trim();
    if (text.equals("null"))
    {
      return NULL;
    }
    try
    {
      ZonedDateTime time = ZonedDateTime.parse(text, FORMAT);
      return new BAbsTime(time.toInstant().toEpochMilli(), BTimeZone.getTimeZone(time.getZone().getId()));
    }
    catch (DateTimeParseException e)
    {
      OffsetDateTime time = OffsetDateTime.parse(text);
      return new BAbsTime(time.toInstant().toEpochMilli(), BTimeZone.UTC);
    }
  }

  @Override
  public String toString() { return encodeToString(); }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAbsTime.class);

  private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX'['VV']'");

  private final long millis;
  private final BTimeZone timeZone;
}
