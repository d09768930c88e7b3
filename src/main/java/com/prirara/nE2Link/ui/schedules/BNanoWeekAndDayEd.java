/*
 * Places three editors in one row, for the weekday, week-of-month and month parts of a
 * week-and-day schedule. Their modified events are relayed as this widget's modified event. load
 * pushes each part of a schedule into its editor, and setReadonly keeps all three editors in step
 * with this widget.
 */
package com.prirara.nE2Link.ui.schedules;

import com.prirara.nE2Link.schedules.BNanoWeekAndDaySchedule;
import com.tridium.schedule.ui.BAbstractScheduleWidget;
import com.tridium.schedule.ui.BMonthEd;
import com.tridium.schedule.ui.BWeekOfMonthEd;
import com.tridium.schedule.ui.BWeekdayEd;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.pane.BGridPane;

@NiagaraType
public class BNanoWeekAndDayEd
  extends BAbstractScheduleWidget
{

  public BNanoWeekAndDayEd(BNanoWeekAndDaySchedule schedule)
  {
    this.weekAndDaySchedule = schedule;
    weekdayEd      = new BNanoWeekdayEd();
    weekOfMonthEd  = new BNanoWeekOfMonthEd();
    monthEd        = new BNanoMonthEd();

    // Each child starts with this widget's read-only state as it stands during construction; later
    // changes arrive through setReadonly.
    weekdayEd.setReadonly(this.isReadonly());
    weekOfMonthEd.setReadonly(this.isReadonly());
    monthEd.setReadonly(this.isReadonly());
    
    BGridPane gp = new BGridPane(3);
    // The fixed "dwm" order lays the editors out as weekday, week of month, then month. Any other
    // character would add nothing to the grid.
    String order = "dwm";
    order = order.trim().toLowerCase();
    for(int i=0; i<order.length(); i++)
    {
      order.charAt(i);
    	switch(order.charAt(i))
      {
        case 'd': gp.add((String) null, weekdayEd);     break;
        case 'm': gp.add((String) null, monthEd);       break;
        case 'w': gp.add((String) null, weekOfMonthEd); break;
      }
    }

    // Any child's modified event is re-fired as this widget's modified event.
    linkTo(weekdayEd, BWeekdayEd.modified, modified);
    linkTo(weekOfMonthEd, BWeekOfMonthEd.modified, modified);
    linkTo(monthEd, BMonthEd.modified, modified);

    setContent(gp);
  }

  /**
   * The constructor stores the schedule but loads nothing into the editors, so this must be called
   * before they show any data.
   */
  public void load(BNanoWeekAndDaySchedule schedule)
  {
    weekdayEd.load(schedule, schedule.getWeekdays());
    weekOfMonthEd.load(schedule, schedule.getWeeksOfMonth());
    monthEd.load(schedule, schedule.getMonths());
  }
  
  /**
   * On readonly set all editors to readonly
   */
  public void setReadonly(boolean readonly)
  {
  	super.setReadonly(readonly);
    // The null check makes the call harmless if it is made before the constructor has created the
    // editors.
    if (null != weekdayEd)
    {
    	weekdayEd.setReadonly(readonly);
      weekOfMonthEd.setReadonly(readonly);
      monthEd.setReadonly(readonly);
    }
  }

  BNanoWeekdayEd     weekdayEd;
  BNanoWeekOfMonthEd weekOfMonthEd;
  BNanoMonthEd       monthEd;
  BNanoWeekAndDaySchedule weekAndDaySchedule;

  /////////////////////////////////////////////////////////////////
  // Type
  /////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNanoWeekAndDayEd.class);
}
