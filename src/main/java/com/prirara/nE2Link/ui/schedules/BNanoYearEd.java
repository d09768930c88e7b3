/*
 * Year schedule editor with a simple-date mode that drops the first choice from each text
 * drop-down and moves loaded schedules to the current year or later, never always effective.
 */
package com.prirara.nE2Link.ui.schedules;

import com.tridium.schedule.ui.BYearEd;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.schedule.BYearSchedule;
import javax.baja.sys.Clock;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BTextDropDown;
import javax.baja.ui.BWidget;

/**
 * BNanoYearEd is an editor for nano Year Schedule component
 *
 */
@NiagaraType
public class BNanoYearEd
  extends BYearEd
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNanoYearEd.class);

  public BNanoYearEd(boolean simpleDate)
  {
    this.simpleDate = simpleDate;
    if(this.simpleDate)
    {
      BWidget[] widgets = getChildWidgets();
      for (BWidget widget : widgets)
      {
        if(widget.getType().equals(BTextDropDown.TYPE))
        { //drop the first choice from each drop down of the simple date editor
          BTextDropDown rem = (BTextDropDown)widget;
          rem.getList().removeItem(0);
        }
      }
    }
  }
  
  public void load(BYearSchedule schedule)
  {
    if(simpleDate)
    {
      // Changes the passed schedule itself before the base editor reads it; for example, a stored
      // year earlier than the clock's year is replaced by the clock's year.
      if(schedule.getYear() < Clock.time().getYear())
        schedule.setYear(Clock.time().getYear());
      schedule.setAlwaysEffective(false);
    }
    super.load(schedule);
  }

 
  private boolean simpleDate = false;
}
