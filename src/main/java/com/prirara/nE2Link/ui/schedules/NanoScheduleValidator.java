/*
 * Checks nano date and date-range schedules, throwing a RuntimeException with lexicon text on the
 * first problem found. Range schedules check each end as a date, then compare start and end field
 * by field; week-and-day schedules pass with no checks.
 */
package com.prirara.nE2Link.ui.schedules;

import com.prirara.nE2Link.schedules.BNanoDateRangeSchedule;
import com.prirara.nE2Link.schedules.BNanoDateSchedule;
import com.prirara.nE2Link.schedules.BNanoWeekAndDaySchedule;

import javax.baja.schedule.BAbstractSchedule;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BMonth;
import javax.baja.sys.Clock;
import javax.baja.util.Lexicon;

/**
 * NanoScheduleValidator
 *
 */

public final class NanoScheduleValidator
{
  private NanoScheduleValidator(){}

  public static void validate(final BAbstractSchedule schedule, final Lexicon lex)
    throws Exception
  {
    if(schedule instanceof BNanoDateRangeSchedule)
    {
      BNanoDateRangeSchedule sch = (BNanoDateRangeSchedule)schedule;
      verify(sch.getStart(), lex);
      verify(sch.getEnd(), lex);
  
      int start = sch.getStart().getYear();
      int end = sch.getEnd().getYear();
      // A negative field at any level ends the comparison without error; months are compared only
      // when years are equal, and days only when months are also equal. For example, equal years
      // with start month 5 and end month 3 throws.
      if(start < 0 || end < 0) return;
      if(start > end)
      {
        throw new RuntimeException(lex.getText("NanoScheduleValidator.daterange.startAfterEnd"));
      }
      if(start == end)
      {  
        start = sch.getStart().getMonth();
        end = sch.getEnd().getMonth();
        if(start < 0 || end < 0) return;
        if(start > end)
        {
          throw new RuntimeException(lex.getText("NanoScheduleValidator.daterange.startAfterEnd"));
        }
        if(start == end)
        {  
          start = sch.getStart().getDay();
          end = sch.getEnd().getDay();
          if(start < 0 || end < 0) return;
          if(start > end)
          {
            throw new RuntimeException(lex.getText("NanoScheduleValidator.daterange.startAfterEnd"));
          }  
        }  
      }  
    }
    else if(schedule instanceof BNanoWeekAndDaySchedule)
    {
    }
    else if(schedule instanceof BNanoDateSchedule)
    {
      verify((BNanoDateSchedule)schedule, lex);
    }
  }

  private static void verify(final BNanoDateSchedule sch, final Lexicon lex)
  {
    int d = sch.getDay();
    // Day values above 31 skip every check below.
    if(d > 31) return;
  
    int m = sch.getMonth();
    int y = sch.getYear();
    int w = sch.getWeekday();
  
    // The weekday has to match the calendar only when all four fields are set; the computed
    // weekday ordinal is compared with the stored value.
    if(w >= 0 && d > 0 && m >= 0 && y >= 0)
    { //valid date, validate weekday
      BAbsTime t = BAbsTime.make(sch.getYear(),
                                 BMonth.make(sch.getMonth()),
                                 sch.getDay());
      if(t.getWeekday().getOrdinal() != sch.getWeekday())
        throw new RuntimeException(lex.getText("NanoScheduleValidator.date.invalidDate") + ": " + sch);
    }  
    
    if(d > 0 && m >= 0) //validate day of month
    {
      // An unset year is checked against the current year, so day 29 of month 1 fails whenever
      // that year is not a leap year.
      if(y < 0)
        y = Clock.time().getYear();
      // Month values of 12 or more skip the days-in-month check.
      if(m < 12)
      {
        int dim = BAbsTime.getDaysInMonth(y, BMonth.make(m));
        if(d > dim)
          throw new RuntimeException(lex.getText("NanoScheduleValidator.date.invalidDate") + ": " + sch);  
      }
    }
  }
}
