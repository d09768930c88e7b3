// Stand-in for the host framework's com.tridium.schedule.ui.BCalendarWidget (the host is not part of this repository).
package com.tridium.schedule.ui;

import javax.baja.schedule.BAbstractSchedule;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

/** A year calendar that marks the days a schedule is effective on. */
public class BCalendarWidget
  extends BWidget
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BCalendarWidget.class);

  public BCalendarWidget()
  {
    this(false);
  }

  /** editable: clicking a day changes the schedule. */
  public BCalendarWidget(boolean editable)
  {
    this.editable = editable;
  }

  public boolean isEditable()
  {
    return editable;
  }

  public BAbstractSchedule getSchedule()
  {
    return schedule;
  }

  public void setSchedule(BAbstractSchedule schedule)
  {
    this.schedule = schedule;
  }

  private final boolean editable;
  private BAbstractSchedule schedule;
}
