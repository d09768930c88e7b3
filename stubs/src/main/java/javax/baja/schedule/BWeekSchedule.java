// Stand-in for the host framework's javax.baja.schedule.BWeekSchedule (the host is not part of this repository).
package javax.baja.schedule;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BWeekday;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A week of events: one daily schedule for each weekday, whose days pick that weekday. It is
 * effective while the daily schedule of the current weekday is.
 */
@NiagaraType
@NiagaraProperties({  @NiagaraProperty(name = "sunday", type = "BDailySchedule", defaultValue = "onWeekday(BWeekday.sunday)"),
  @NiagaraProperty(name = "monday", type = "BDailySchedule", defaultValue = "onWeekday(BWeekday.monday)"),
  @NiagaraProperty(name = "tuesday", type = "BDailySchedule", defaultValue = "onWeekday(BWeekday.tuesday)"),
  @NiagaraProperty(name = "wednesday", type = "BDailySchedule", defaultValue = "onWeekday(BWeekday.wednesday)"),
  @NiagaraProperty(name = "thursday", type = "BDailySchedule", defaultValue = "onWeekday(BWeekday.thursday)"),
  @NiagaraProperty(name = "friday", type = "BDailySchedule", defaultValue = "onWeekday(BWeekday.friday)"),
  @NiagaraProperty(name = "saturday", type = "BDailySchedule", defaultValue = "onWeekday(BWeekday.saturday)")})
public class BWeekSchedule
  extends BAbstractSchedule
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Property "sunday"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code sunday} property.
   * @see #getSunday
   */
  public static final Property sunday = newProperty(0, onWeekday(BWeekday.sunday), null);

  /**
   * Get the {@code sunday} property.
   * @see #sunday
   */
  public BDailySchedule getSunday() { return (BDailySchedule)get(sunday); }

////////////////////////////////////////////////////////////////
// Property "monday"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code monday} property.
   * @see #getMonday
   */
  public static final Property monday = newProperty(0, onWeekday(BWeekday.monday), null);

  /**
   * Get the {@code monday} property.
   * @see #monday
   */
  public BDailySchedule getMonday() { return (BDailySchedule)get(monday); }

////////////////////////////////////////////////////////////////
// Property "tuesday"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code tuesday} property.
   * @see #getTuesday
   */
  public static final Property tuesday = newProperty(0, onWeekday(BWeekday.tuesday), null);

  /**
   * Get the {@code tuesday} property.
   * @see #tuesday
   */
  public BDailySchedule getTuesday() { return (BDailySchedule)get(tuesday); }

////////////////////////////////////////////////////////////////
// Property "wednesday"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code wednesday} property.
   * @see #getWednesday
   */
  public static final Property wednesday = newProperty(0, onWeekday(BWeekday.wednesday), null);

  /**
   * Get the {@code wednesday} property.
   * @see #wednesday
   */
  public BDailySchedule getWednesday() { return (BDailySchedule)get(wednesday); }

////////////////////////////////////////////////////////////////
// Property "thursday"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code thursday} property.
   * @see #getThursday
   */
  public static final Property thursday = newProperty(0, onWeekday(BWeekday.thursday), null);

  /**
   * Get the {@code thursday} property.
   * @see #thursday
   */
  public BDailySchedule getThursday() { return (BDailySchedule)get(thursday); }

////////////////////////////////////////////////////////////////
// Property "friday"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code friday} property.
   * @see #getFriday
   */
  public static final Property friday = newProperty(0, onWeekday(BWeekday.friday), null);

  /**
   * Get the {@code friday} property.
   * @see #friday
   */
  public BDailySchedule getFriday() { return (BDailySchedule)get(friday); }

////////////////////////////////////////////////////////////////
// Property "saturday"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code saturday} property.
   * @see #getSaturday
   */
  public static final Property saturday = newProperty(0, onWeekday(BWeekday.saturday), null);

  /**
   * Get the {@code saturday} property.
   * @see #saturday
   */
  public BDailySchedule getSaturday() { return (BDailySchedule)get(saturday); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWeekSchedule.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  /** A daily schedule without events whose days are the given weekday. */
  private static BDailySchedule onWeekday(BWeekday weekday)
  {
    BWeekdaySchedule days = new BWeekdaySchedule();
    days.add(weekday.getOrdinal());
    return new BDailySchedule(days);
  }

  @Override
  public boolean isEffective(BAbsTime at)
  {
    if (getAlwaysEffective())
    {
      return true;
    }
    for (BDailySchedule daily : getChildren(BDailySchedule.class))
    {
      if (daily.isEffective(at))
      {
        return true;
      }
    }
    return false;
  }
}
