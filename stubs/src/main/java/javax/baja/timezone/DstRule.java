// Stand-in for the host framework's javax.baja.timezone.DstRule (the host is not part of this repository).
package javax.baja.timezone;

import java.io.IOException;
import java.time.DayOfWeek;
import java.time.zone.ZoneOffsetTransitionRule;
import java.time.zone.ZoneOffsetTransitionRule.TimeDefinition;

import javax.baja.sys.BMonth;
import javax.baja.sys.BTime;
import javax.baja.sys.BWeekday;

/**
 * When a daylight saving period starts or ends each year: a month, a day and a time of day.
 * The day mode tells how the day is found: 0 the fixed day of the month, 1 the first given
 * weekday on or after that day, -1 the given weekday of the given week (0 first, 4 last).
 * The time is wall clock, standard or UTC time.
 */
public final class DstRule
{
  /** The rule of a java.time transition rule. */
  static DstRule make(ZoneOffsetTransitionRule rule)
  {
    int dayOfMonth = rule.getDayOfMonthIndicator();
    DayOfWeek dayOfWeek = rule.getDayOfWeek();
    int dayMode;
    int week = 0;
    if (dayOfWeek == null)
    {
      dayMode = 0;
      dayOfMonth = dayOfMonth > 0 ? dayOfMonth : rule.getMonth().maxLength() + 1 + dayOfMonth;
    }
    else if (dayOfMonth > 0)
    {
      dayMode = 1;
    }
    else
    {
      dayMode = -1;
      week = 4;
      dayOfMonth = rule.getMonth().maxLength() + 1 + dayOfMonth;
    }
    int seconds = rule.isMidnightEndOfDay() ? 0 : rule.getLocalTime().toSecondOfDay();
    return new DstRule(rule.getMonth().getValue() - 1, dayMode, dayOfMonth,
      dayOfWeek == null ? 0 : dayOfWeek.getValue() % 7, week, seconds, rule.getTimeDefinition());
  }

  private DstRule(int month, int dayMode, int day, int weekday, int week, int seconds, TimeDefinition definition)
  {
    this.month = month;
    this.dayMode = dayMode;
    this.day = day;
    this.weekday = weekday;
    this.week = week;
    this.seconds = seconds;
    this.definition = definition;
  }

  public BMonth getMonth()
  {
    return BMonth.make(month);
  }

  public int getDayMode()
  {
    return dayMode;
  }

  public int getDay()
  {
    return day;
  }

  /** The weekday, Sunday having ordinal 0. */
  public BWeekday getWeekday()
  {
    return BWeekday.make(weekday);
  }

  public int getWeek()
  {
    return week;
  }

  public BTime getTime()
  {
    return BTime.make(seconds / 3600, seconds / 60 % 60, seconds % 60);
  }

  /**
   * The same rule with its time as wall clock time in the zone.
   * @param which 0 for a daylight start rule (standard time before it), 1 for an end rule
   *   (daylight time before it)
   */
  public DstRule asWallTimeRule(int which, BTimeZone zone)
  {
    int standard = zone.getUtcOffset() / 1000;
    int before = standard + (which == 1 ? zone.getDaylightAdjustment() / 1000 : 0);
    int shift = definition == TimeDefinition.UTC ? before : definition == TimeDefinition.STANDARD ? before - standard : 0;
    int wallSeconds = Math.floorMod(seconds + shift, 86400);
    return new DstRule(month, dayMode, day, weekday, week, wallSeconds, TimeDefinition.WALL);
  }

  /** E.g. "month=2;dayMode=1;day=8;weekday=0;week=0;time=02:00:00;wall". */
  public String encodeToString()
    throws IOException
  {
    return String.format("month=%d;dayMode=%d;day=%d;weekday=%d;week=%d;time=%02d:%02d:%02d;%s",
      month, dayMode, day, weekday, week, seconds / 3600, seconds / 60 % 60, seconds % 60,
      definition.name().toLowerCase());
  }

  private final int month;
  private final int dayMode;
  private final int day;
  private final int weekday;
  private final int week;
  private final int seconds;
  private final TimeDefinition definition;
}
