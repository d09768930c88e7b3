/*
 * Calls NanoScheduleValidator.validate on dates and date ranges built in memory, with no
 * controller, and checks which ones it refuses. A refusal surfaces as a RuntimeException; the
 * message helper cuts its text at the first colon, so only the leading sentence is compared and
 * any detail after it is ignored.
 */
package com.prirara.nE2Link.ui.schedules;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.prirara.nE2Link.schedules.BNanoDateRangeSchedule;
import com.prirara.nE2Link.schedules.BNanoDateSchedule;

import javax.baja.sys.BMonth;
import javax.baja.util.Lexicon;

import org.junit.jupiter.api.Test;

class ScheduleValidatorTest
{
  /**
   * The module's lexicon, passed to every validate call.
   */
  private static final Lexicon LEX = Lexicon.make("nE2Link");

  @Test
  void datesAndRangesAreCheckedBeforeTheyAreSent()
  {
    // a date that does not exist, and a weekday that does not fall on the date (25 December 2027 is a Saturday)
    assertEquals("Invalid date.", message(new BNanoDateSchedule(30, BMonth.february, 2027)));
    BNanoDateSchedule christmas = new BNanoDateSchedule(25, BMonth.december, 2027);
    christmas.setWeekday(1);
    // A weekday that does not match the date is refused with the same message as a date that
    // cannot exist.
    assertEquals("Invalid date.", message(christmas));
    christmas.setWeekday(6);
    // The same date passes once its weekday is set to the one that matches it.
    assertDoesNotThrow(() -> NanoScheduleValidator.validate(christmas, LEX));

    // a range must not end before it starts; the fields are compared from the year down, an unset one ends the check
    assertEquals("The start date is after the end date.",
      message(range(new BNanoDateSchedule(1, BMonth.march, 2028), new BNanoDateSchedule(1, BMonth.april, 2027))));
    // Same year and month, start day 15 after end day 14: the day decides.
    assertEquals("The start date is after the end date.",
      message(range(new BNanoDateSchedule(15, BMonth.august, 2027), new BNanoDateSchedule(14, BMonth.august, 2027))));
    // The month decides before the day: August 15 to September 14 passes although 15 is greater
    // than 14.
    assertDoesNotThrow(() -> NanoScheduleValidator.validate(
      range(new BNanoDateSchedule(15, BMonth.august, 2027), new BNanoDateSchedule(14, BMonth.september, 2027)), LEX));
    // Year -1 is unset, so the comparison ends at the year and an August start with a July end is
    // not refused.
    assertDoesNotThrow(() -> NanoScheduleValidator.validate(
      range(new BNanoDateSchedule(15, BMonth.august, -1), new BNanoDateSchedule(14, BMonth.july, -1)), LEX));
  }

  private static BNanoDateRangeSchedule range(BNanoDateSchedule start, BNanoDateSchedule end)
  {
    return new BNanoDateRangeSchedule(start, end);
  }

  private static String message(javax.baja.schedule.BAbstractSchedule schedule)
  {
    String text = assertThrows(RuntimeException.class, () -> NanoScheduleValidator.validate(schedule, LEX)).getMessage();
    // A message without a colon is returned whole.
    return text.contains(":") ? text.substring(0, text.indexOf(':')) : text;
  }
}
