/*
 * Edits a date as day-of-month, month and year editors in one row, with a calendar button and,
 * unless built as a range, a weekday editor on a row above. Each child's modified event is linked
 * to one of this editor's actions. load binds the children to the sub-schedules of a
 * BNanoDateSchedule and applies the read-only state first. The calendar button opens a date picker
 * whose chosen day, month and year are pushed into the child editors before a modified event is
 * fired.
 */
package com.prirara.nE2Link.ui.schedules;

import com.prirara.nE2Link.schedules.BNanoDateSchedule;
import com.tridium.schedule.ui.BDateEd;
import com.tridium.schedule.ui.BYearEd;
import com.tridium.workbench.util.BDatePickerCalendar;

import javax.baja.gx.BImage;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.schedule.BAbstractSchedule;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BMonth;
import javax.baja.sys.BValue;
import javax.baja.sys.Clock;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BButton;
import javax.baja.ui.enums.BButtonStyle;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BValign;
import javax.baja.ui.pane.BGridPane;

@NiagaraType
/**
 *  BNanoDateEd allows editing of the date.
 *  The three fields that define a date are Day of Month, Month, and Year.
 *  It can be contructed as a range (special schedule extensions
 *  for showing a start and end date range) or as a simple date.
 */
public class BNanoDateEd
  extends BDateEd
{
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Type

  @Override 
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNanoDateEd.class);

  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
  boolean isRange;
  /**
   * Passed to the day, month and year editors when they are created.
   */
  boolean isSimpleDate;
  BNanoDayOfMonthEd dayOfMonthEd;
  BNanoMonthEd monthEd;
  BYearEd yearEd;
  BNanoDateEd dateEd;
  BNanoWeekdayEd weekDayEd;
  BNanoDateSchedule dateSchedule;
  BAbstractSchedule absSchedule;
  BButton calendarBtn;
  BDatePickerCalendar pickerCalendarEd;
  
  public BNanoDateEd()
  {
    // Defaults to a non-range date that is not simple, which includes the weekday editor.
    this(false, false);
  }

  public BNanoDateEd(boolean range, boolean simpleDate)
  {
    isRange = range;
    isSimpleDate = simpleDate;
    
    // layout the ui
    BGridPane gp = new BGridPane(1);
    gp.setValign(BValign.center);
    gp.setHalign(BHalign.left);
    
    // In range mode the weekday editor is never created and stays null, so each later use of it is
    // guarded by isRange.
    if (!range)
    {
      weekDayEd = new BNanoWeekdayEd();
      
      BGridPane gp1 = new BGridPane(1);
      gp1.setValign(BValign.center);
      gp1.setHalign(BHalign.left);
      gp1.add("weekDay", weekDayEd);
      gp.add("gp1", gp1);
    }
    
    dayOfMonthEd = new BNanoDayOfMonthEd(simpleDate);
    monthEd = new BNanoMonthEd(simpleDate);
    yearEd = new BNanoYearEd(simpleDate);
    calendarBtn = new BButton(BImage.make("module://nE2Link/rc/icons/x16/calendar.svg"));
    calendarBtn.setButtonStyle(BButtonStyle.toolBar);
    
    // Four columns put day, month, year and the calendar button side by side.
    BGridPane gp2 = new BGridPane(4);
    gp2.setValign(BValign.center);
    gp2.setHalign(BHalign.left);
    gp2.add("dayOfMonth", dayOfMonthEd);
    gp2.add("month", monthEd);
    gp2.add("year", yearEd);
    gp2.add("calendar", calendarBtn);
    gp.add("gp2", gp2);
    
    // Changes in each child editor invoke the matching action on this editor; the weekday link
    // exists only when the weekday editor was built.
    linkTo(dayOfMonthEd, BNanoDayOfMonthEd.modified, dayModified);
    linkTo(monthEd, BNanoMonthEd.modified, monthModified);
    if (!range) linkTo(weekDayEd, BNanoWeekdayEd.modified, weekdayModified);
    linkTo(yearEd, BYearEd.modified, yearModified);
    linkTo(calendarBtn, BButton.actionPerformed, showCalendar);
    
    setContent(gp);
  }

  public void load(BAbstractSchedule schedule, BNanoDateSchedule dateSchedule)
  {
    absSchedule = schedule;
    this.dateSchedule = dateSchedule;
    
    // Read-only state is applied to each child before it loads its sub-schedule, and the calendar
    // button is disabled while read-only.
    calendarBtn.setEnabled(!isReadonly());
    
    yearEd.setReadonly(isReadonly());
    yearEd.load(dateSchedule.getYearSchedule());
    
    dayOfMonthEd.setReadonly(isReadonly());
    dayOfMonthEd.load(schedule, dateSchedule.getDaySchedule());
        
    monthEd.setReadonly(isReadonly());
    monthEd.load(schedule, dateSchedule.getMonthSchedule());
    
    if (!isRange)
    {
      weekDayEd.setReadonly(isReadonly());
      weekDayEd.load(schedule, dateSchedule.getWeekdaySchedule());
    }
  }
  
  public void doShowCalendar()
  {
    // The picker opens on the current year and month from the clock.
    BAbsTime t = Clock.time();
    int yr = t.getYear();
    BMonth mo = t.getMonth();

    if (dateEd != null)
    {
      if (dateEd.dateSchedule.getYear() >= 0)
        yr = dateEd.dateSchedule.getYear();

      if (dateEd.dateSchedule.getMonth() >= 0)
        mo = BMonth.make(dateEd.dateSchedule.getMonth());
    }

    // A null result leaves every field unchanged.
    pickerCalendarEd = BDatePickerCalendar.dialog(this, yr, mo);
    if (pickerCalendarEd != null)
    {
      // The weekday is reset to its wildcard so it does not conflict with the picked calendar
      // date.
      if (!isRange)
        weekDayEd.select(weekDayEd.getWildcard());

      dayOfMonthEd.select(pickerCalendarEd.day);
      monthEd.select(pickerCalendarEd.month.getOrdinal());
      yearEd.select(pickerCalendarEd.year);
      repaint();
      // A single modified event is fired after all three fields are set, rather than one per
      // field.
      fireModified((BValue)null);
    }
  }
  
  /**
   * Propagates the flag to every child editor and the calendar button, matching the handling in
   * load.
   */
  public void setReadonly(boolean ro)
  {
    super.setReadonly(ro) ;
    yearEd.setReadonly(ro);
    calendarBtn.setEnabled(!ro);
    dayOfMonthEd.setReadonly(ro);
    monthEd.setReadonly(ro);
    if (!isRange) weekDayEd.setReadonly(ro);
  }

  public BNanoMonthEd getMonthEd()
  {
   return monthEd;
  }

  public BNanoDayOfMonthEd getDayOfMonthEd()
  {
   return dayOfMonthEd;
  }
  
  public BYearEd getYearEd()
  {
    return yearEd;
  }
  
  public BDatePickerCalendar getPickerCalendarEd()
  {
    return pickerCalendarEd;
  }

  public BButton getCalendarBtn()
  {
    return calendarBtn;
  }
}
