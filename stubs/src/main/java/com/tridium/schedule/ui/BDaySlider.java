// Stand-in for the host framework's com.tridium.schedule.ui.BDaySlider (the host is not part of this repository).
package com.tridium.schedule.ui;

import javax.baja.schedule.BDaySchedule;
import javax.baja.schedule.BTimeSchedule;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;

/**
 * The slider of one day of a weekly schedule: it shows the day schedule's time events, one of
 * which may be selected. It fires schSelected and schRemoved, and modified when the day changes.
 */
public class BDaySlider
  extends BAbstractScheduleWidget
{
  /** Fired when a time event is selected. */
  public static final Topic schSelected = newTopic(0, null);
  public void fireSchSelected(BValue event) { fire(schSelected, event, null); }

  /** Fired when a time event is removed. */
  public static final Topic schRemoved = newTopic(0, null);
  public void fireSchRemoved(BValue event) { fire(schRemoved, event, null); }

  /** Fired while a time event is dragged. */
  public static final Topic schDragged = newTopic(0, null);
  public void fireSchDragged(BValue event) { fire(schDragged, event, null); }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDaySlider.class);

  /** Where the day sliders of an editor copy days to and paste them from. */
  public interface Clipboard
  {
    BDaySchedule get();

    void set(BDaySchedule schedule);

    /** The value a new time event starts with. */
    BStatusValue newEffectiveValue();
  }

  /** Shows the day schedule; defaultValue is the value of the times outside its events. */
  public void load(BDaySchedule schedule, BStatusValue defaultValue)
  {
    this.schedule = schedule;
    this.defaultValue = defaultValue;
  }

  /** Replaces the day's events with copies of another day's, and fires modified. */
  public void copy(BDaySchedule day)
  {
    schedule.removeAll((Context)null);
    for (BTimeSchedule time : day.getTimesInOrder())
      schedule.add((BTimeSchedule)time.newCopy(true));
    fireModified(null);
  }

  /** Clears the selection of an event. */
  public void deselect()
  {
    repaint();
  }

  /** The unit (half hour of the day, 0..UNITS) at y, the slider's height spanning the day. */
  public int yToUnit(double y)
  {
    if (getHeight() <= 0) return 0;
    int unit = (int)Math.round(y * UNITS / getHeight());
    return Math.max(0, Math.min(UNITS, unit));
  }

  /** The y of the start of the unit. */
  public int unitToY(int unit)
  {
    return (int)Math.round(unit * getHeight() / UNITS);
  }

  public BDaySchedule getSchedule()
  {
    return schedule;
  }

  public BStatusValue getDefaultValue()
  {
    return defaultValue;
  }

  /** The day is cut into units of half an hour. */
  private static final int UNITS = 48;

  private BDaySchedule schedule;
  private BStatusValue defaultValue;
}
