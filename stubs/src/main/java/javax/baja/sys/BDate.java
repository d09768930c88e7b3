// Stand-in for the host framework's javax.baja.sys.BDate (the host is not part of this repository).
package javax.baja.sys;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import javax.baja.data.BIDataValue;

/** An immutable calendar date; its string form is "yyyy-mm-dd". */
public final class BDate
  extends BSimple
  implements BIDataValue
{
  public static final BDate DEFAULT = new BDate(LocalDate.of(1970, 1, 1));

  public static BDate make(int year, BMonth month, int day)
  {
    return new BDate(LocalDate.of(year, month.getOrdinal() + 1, day));
  }

  /** The date of the time in its time zone. */
  public static BDate make(BAbsTime time)
  {
    return make(time.getYear(), time.getMonth(), time.getDay());
  }

  /** Today in the default time zone. */
  public static BDate today()
  {
    return new BDate(LocalDate.now(ZoneId.systemDefault()));
  }

  private BDate(LocalDate date) { this.date = date; }

  public int getYear() { return date.getYear(); }

  public BMonth getMonth() { return BMonth.make(date.getMonthValue() - 1); }

  public int getDay() { return date.getDayOfMonth(); }

  /** The day of the year, 0 for January 1st. */
  public int getDayOfYear() { return date.getDayOfYear() - 1; }

  public BWeekday getWeekday() { return BWeekday.make(date.getDayOfWeek().getValue() % 7); }

  /** True for February 29th. */
  public boolean isLeapDay() { return date.getMonthValue() == 2 && date.getDayOfMonth() == 29; }

  /** The date that many days later (earlier if negative). */
  public BDate add(int days) { return new BDate(date.plusDays(days)); }

  public boolean isBefore(BDate other) { return date.isBefore(other.date); }

  public boolean isAfter(BDate other) { return date.isAfter(other.date); }

  /** The number of days from this date to the other. */
  public int delta(BDate other) { return (int)ChronoUnit.DAYS.between(date, other.date); }

  @Override
  public int hashCode() { return date.hashCode(); }

  @Override
  public boolean equals(Object other) { return other instanceof BDate && ((BDate)other).date.equals(date); }

  @Override
  public String encodeToString() { return date.toString(); }

  @Override
  public BObject decodeFromString(String s) { return new BDate(LocalDate.parse(s.trim())); }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDate.class);

  private final LocalDate date;
}
