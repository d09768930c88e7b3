// Stand-in for the host framework's javax.baja.schedule.BDateSchedule (the host is not part of this repository).
package javax.baja.schedule;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BMonth;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A date pattern: a weekday, a day of month, a month and a year (each a single choice), each of
 * which may be any (-1). It is effective on the days that match every field.
 */
@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(name = "weekdaySchedule", type = "BWeekdaySchedule", defaultValue = "new BWeekdaySchedule().initEffectiveWhenEmpty(true).initSingleSelection(true)"),
  @NiagaraProperty(name = "daySchedule", type = "BDayOfMonthSchedule", defaultValue = "new BDayOfMonthSchedule().initEffectiveWhenEmpty(true).initSingleSelection(true)"),
  @NiagaraProperty(name = "monthSchedule", type = "BMonthSchedule", defaultValue = "new BMonthSchedule().initEffectiveWhenEmpty(true).initSingleSelection(true)"),
  @NiagaraProperty(name = "yearSchedule", type = "BYearSchedule", defaultValue = "anyYear()")
})
public class BDateSchedule
  extends BCompositeSchedule
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Property "weekdaySchedule"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code weekdaySchedule} property.
   * @see #getWeekdaySchedule
   */
  public static final Property weekdaySchedule = newProperty(0, new BWeekdaySchedule().initEffectiveWhenEmpty(true).initSingleSelection(true), null);

  /**
   * Get the {@code weekdaySchedule} property.
   * @see #weekdaySchedule
   */
  public BWeekdaySchedule getWeekdaySchedule() { return (BWeekdaySchedule)get(weekdaySchedule); }

////////////////////////////////////////////////////////////////
// Property "daySchedule"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code daySchedule} property.
   * @see #getDaySchedule
   */
  public static final Property daySchedule = newProperty(0, new BDayOfMonthSchedule().initEffectiveWhenEmpty(true).initSingleSelection(true), null);

  /**
   * Get the {@code daySchedule} property.
   * @see #daySchedule
   */
  public BDayOfMonthSchedule getDaySchedule() { return (BDayOfMonthSchedule)get(daySchedule); }

////////////////////////////////////////////////////////////////
// Property "monthSchedule"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code monthSchedule} property.
   * @see #getMonthSchedule
   */
  public static final Property monthSchedule = newProperty(0, new BMonthSchedule().initEffectiveWhenEmpty(true).initSingleSelection(true), null);

  /**
   * Get the {@code monthSchedule} property.
   * @see #monthSchedule
   */
  public BMonthSchedule getMonthSchedule() { return (BMonthSchedule)get(monthSchedule); }

////////////////////////////////////////////////////////////////
// Property "yearSchedule"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code yearSchedule} property.
   * @see #getYearSchedule
   */
  public static final Property yearSchedule = newProperty(0, anyYear(), null);

  /**
   * Get the {@code yearSchedule} property.
   * @see #yearSchedule
   */
  public BYearSchedule getYearSchedule() { return (BYearSchedule)get(yearSchedule); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDateSchedule.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  private static BYearSchedule anyYear()
  {
    BYearSchedule any = new BYearSchedule();
    any.setAlwaysEffective(true);
    return any;
  }

  /** The fields combine as an intersection. */
  @Override
  public boolean getUnion()
  {
    return false;
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  /** Weekday 0 (Sunday) to 6 (Saturday), -1 for any. */
  public int getWeekday() { return getField(getWeekdaySchedule()); }

  /** Day of month 1 to 31, or 32 (last), 33 (odd), 34 (even); -1 for any. */
  public int getDay() { return getField(getDaySchedule()); }

  /** Month 0 (January) to 11, or 12 (odd months), 13 (even months); -1 for any. */
  public int getMonth() { return getField(getMonthSchedule()); }

  /** The year, -1 for any. */
  public int getYear()
  {
    BYearSchedule schedule = getYearSchedule();
    return getAlwaysEffective() || schedule.getAlwaysEffective() ? -1 : schedule.getYear();
  }

  public void setWeekday(int weekday) { setField(getWeekdaySchedule(), weekday); }

  public void setDay(int day) { setField(getDaySchedule(), day); }

  public void setMonth(int month) { setField(getMonthSchedule(), month); }

  /** Sets the month; null stands for any month. */
  public void setMonth(BMonth month) { setMonth(month == null ? -1 : month.getOrdinal()); }

  public void setYear(int year)
  {
    BYearSchedule schedule = getYearSchedule();
    if (year < 0)
    {
      schedule.setAlwaysEffective(true);
    }
    else
    {
      schedule.setAlwaysEffective(false);
      schedule.setYear(year);
    }
  }

  private int getField(BEnumSetSchedule field)
  {
    return getAlwaysEffective() || field.isAlwaysEffective() ? -1 : field.first();
  }

  private void setField(BEnumSetSchedule field, int value)
  {
    field.clear();
    if (value < 0)
    {
      field.setAlwaysEffective(true);
    }
    else
    {
      field.setAlwaysEffective(false);
      field.add(value);
    }
  }

  /**
   * Compares the date of this pattern with the date of the given time, field by field from the
   * year down to the day; fields that are any, or odd, even and last choices, count as equal.
   * @return a negative number when the pattern's date is before the time's date, a positive one
   * when after, 0 when they match.
   */
  public int compareTo(BAbsTime at)
  {
    int year = getYear();
    if (year >= 0 && year != at.getYear())
    {
      return year < at.getYear() ? -1 : 1;
    }
    int month = getMonth();
    int atMonth = at.getMonth().getOrdinal();
    if (month >= 0 && month <= 11 && month != atMonth)
    {
      return month < atMonth ? -1 : 1;
    }
    int day = getDay();
    if (day >= 1 && day <= 31 && day != at.getDay())
    {
      return day < at.getDay() ? -1 : 1;
    }
    return 0;
  }
}
