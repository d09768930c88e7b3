// Stand-in for the host framework's com.tridium.schedule.ui.BDateEd (the host is not part of this repository).
package com.tridium.schedule.ui;

import javax.baja.sys.Action;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The editor of a date: day of month, month, weekday and year editors whose changes come in
 * through the *Modified actions (each fires modified), and a button that shows a calendar.
 */
public abstract class BDateEd
  extends BAbstractScheduleWidget
{
  public static final Action dayModified = newAction(0, null);
  public void dayModified() { invoke(dayModified, null, null); }

  public static final Action monthModified = newAction(0, null);
  public void monthModified() { invoke(monthModified, null, null); }

  public static final Action weekdayModified = newAction(0, null);
  public void weekdayModified() { invoke(weekdayModified, null, null); }

  public static final Action yearModified = newAction(0, null);
  public void yearModified() { invoke(yearModified, null, null); }

  public static final Action showCalendar = newAction(0, null);
  public void showCalendar() { invoke(showCalendar, null, null); }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDateEd.class);

  public void doDayModified()
  {
    fireModified(null);
  }

  public void doMonthModified()
  {
    fireModified(null);
  }

  public void doWeekdayModified()
  {
    fireModified(null);
  }

  public void doYearModified()
  {
    fireModified(null);
  }

  /** Shows a calendar to pick the date from. */
  public abstract void doShowCalendar();
}
