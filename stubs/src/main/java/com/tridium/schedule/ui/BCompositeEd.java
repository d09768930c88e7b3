// Stand-in for the host framework's com.tridium.schedule.ui.BCompositeEd (the host is not part of this repository).
package com.tridium.schedule.ui;

import javax.baja.schedule.BCompositeSchedule;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** Edits a composite schedule (special events, calendars): the list of its schedules. */
public class BCompositeEd
  extends BAbstractScheduleWidget
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BCompositeEd.class);

  public BCompositeEd()
  {
    this(true, true);
  }

  /** controlSchedule: the events carry an output; showCalendar: a calendar shows their days. */
  public BCompositeEd(boolean controlSchedule, boolean showCalendar)
  {
    this.controlSchedule = controlSchedule;
    this.showCalendar = showCalendar;
  }

  public void setSchedule(BCompositeSchedule schedule)
  {
    this.schedule = schedule;
  }

  public BCompositeSchedule getSchedule()
  {
    return schedule;
  }

  public boolean isControlSchedule()
  {
    return controlSchedule;
  }

  public boolean isShowCalendar()
  {
    return showCalendar;
  }

  private final boolean controlSchedule;
  private final boolean showCalendar;
  private BCompositeSchedule schedule;
}
