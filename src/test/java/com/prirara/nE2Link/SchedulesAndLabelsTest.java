/*
 * Sends edited weekly schedules and calendars through handleNanoScheduleChanged and a widened
 * label range through handleNanoLabelsUpdate to the fixture's stub controller, then polls the
 * controller's description until the change shows and the mirror until the controller's copy comes
 * back. Standalone tests cover a date event's effective day and next occurrence, a date range's
 * current value and next change, weekday names, a choice stored without a key, and polling after a
 * schedule send failed while disconnected.
 */
package com.prirara.nE2Link;

import static com.prirara.nE2Link.DeviceFixture.component;
import static com.prirara.nE2Link.DeviceFixture.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prirara.ifnetclient.model.scheduleLogic.DayOfMonth;
import com.prirara.ifnetclient.model.scheduleLogic.ExceptionalDays;
import com.prirara.ifnetclient.model.scheduleLogic.Month;
import com.prirara.ifnetclient.model.scheduleLogic.ScheduleValue;
import com.prirara.ifnetclient.model.scheduleLogic.SchedulesVocabulary;
import com.prirara.nE2Link.actions.BDynamicChoiceRangeChangedArg;
import com.prirara.nE2Link.actions.BNanoScheduleChangedArg;
import com.prirara.nE2Link.datatypes.choice.BDynamicChoice;
import com.prirara.nE2Link.datatypes.choice.BDynamicChoiceRange;
import com.prirara.nE2Link.datatypes.choice.BStatusDynamicChoice;
import com.prirara.nE2Link.notifications.BRefreshNotification;
import com.prirara.nE2Link.schedules.BNanoCalendar;
import com.prirara.nE2Link.schedules.BNanoDateSchedule;
import com.prirara.nE2Link.schedules.BNanoSchedule;
import com.prirara.stubs.device.DeviceApplication;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDateTime;

import javax.baja.driver.util.BPollFrequency;
import javax.baja.schedule.BTimeSchedule;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BMonth;
import javax.baja.sys.BTime;

import org.junit.jupiter.api.Test;

/** Schedules, calendars and labels sent to the controller, which holds them and sends them back. */
class SchedulesAndLabelsTest
{
  @Test
  void changedSchedulesCalendarsAndLabelsAreHeldByTheController()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      // Fast polling is set before connecting so the controller's schedules and labels are read
      // back into the mirror quickly enough for waitFor.
      fixture.ext.setPollFrequency(BPollFrequency.fast);
      BNe2DeviceExt ext = fixture.connect("nano");
      DeviceApplication controller = fixture.device.getApplication();

      // the schedule view sends its edited copy: Monday from 06:00; the special events (a date and
      // a date range) go along
      BNanoBaseComponent occupancy = component(ext, "Applications", "Heating", "Occupancy");
      BNanoSchedule schedule = (BNanoSchedule)occupancy.get("NanoWeeklySchedule");
      // The edit goes to a copy, as the schedule view does; the mirror's own schedule changes only
      // when the poll brings the controller's version back, which the wait further down checks.
      BNanoSchedule edited = (BNanoSchedule)schedule.newCopy();
      monday(edited).set(BTimeSchedule.start, BTime.make(6, 0, 0));
      // The persistent id tells the extension which component the copy belongs to.
      ext.handleNanoScheduleChanged(new BNanoScheduleChangedArg(occupancy.getPersistentId(), edited));
      // Switch times are in seconds: 21600 is 6 × 3600, the 06:00 start set above. The description
      // is polled because the controller takes the change only after the call returns.
      assertTrue(DeviceFixture.waitFor(() -> controller.describeSchedule("Occupancy").startsWith("21600=1.0 64800=NaN 111600=1.0")));
      // The special events still listed after the send show that the whole schedule went over, not
      // only the week.
      assertTrue(controller.describeSchedule("Occupancy").contains("| NewYear [0, 255, 255, 1, 1,"));
      assertTrue(controller.describeSchedule("Occupancy").contains("| Summer [1, 255, 255, 15, 7,"));
      // and the controller's schedule comes back into the mirror
      assertTrue(DeviceFixture.waitFor(() -> BTime.make(6, 0, 0).equals(monday((BNanoSchedule)occupancy.get("NanoWeeklySchedule")).get(BTimeSchedule.start))));

      // a calendar with a week-and-day event gets a date
      BNanoBaseComponent holidays = component(ext, "Applications", "Heating", "Holidays");
      BNanoCalendar calendar = (BNanoCalendar)holidays.get("NanoCalendar").newCopy();
      // Added to the copy only; the mirror's calendar is untouched until the controller's copy is
      // polled back.
      calendar.add("BoxingDay", new BNanoDateSchedule(26, BMonth.december, -1));
      ext.handleNanoScheduleChanged(new BNanoScheduleChangedArg(holidays.getPersistentId(), calendar));
      assertTrue(DeviceFixture.waitFor(() -> controller.describeSchedule("Holidays").contains("| BoxingDay [0, 255, 255, 26, 12,")));
      // The calendar's existing entries must survive the send alongside the new one.
      assertTrue(controller.describeSchedule("Holidays").contains("| Christmas [0, 255, 255, 25, 12,"));
      // MayDay, the existing week-and-day event, is listed in its own form next to the date
      // entries.
      assertTrue(controller.describeSchedule("Holidays").contains("| MayDay [2, 1, 1, 255, 5,"));

      // labels: a fourth state, held by the controller and shown in the mirror
      BNanoBaseComponent mode = component(ext, "Applications", "Heating", "Mode");
      // Eco is the starting value; the controller later sets 4, which only the added fourth label
      // can name.
      assertEquals("Eco", ((BStatusDynamicChoice)mode.get("value")).getValue().toString());
      BDynamicChoiceRange labels = (BDynamicChoiceRange)mode.get("labels");
      // The new range repeats the three existing keys and labels and appends 4.0 with Boost, so no
      // state is renamed.
      BDynamicChoiceRange more = BDynamicChoiceRange.make(mode.getPersistentId(), -1, "labels",
        new Object[] { 1.0, 2.0, 3.0, 4.0 }, new String[] { "Off", "Eco", "Comfort", "Boost" }, "");
      // The argument carries both the old range and the new one for the component.
      ext.handleNanoLabelsUpdate(new BDynamicChoiceRangeChangedArg(mode, labels, more));
      assertTrue(DeviceFixture.waitFor(() -> mode.get("labels").toString().contains("4.0=Boost")));
      // and the property sheets showing it are asked to refresh
      assertTrue(fixture.notifications.stream().anyMatch(notification -> notification instanceof BRefreshNotification
        && mode.getHandleOrd().equals(notification.get(BRefreshNotification.COMPONENT_ORD_PROP))));
      assertTrue(controller.describeTree().contains("Mode (Library.Core.MultiStateVariable) #18"));
      assertTrue(controller.describeTree().contains("labels labels [1.0=Off, 2.0=Eco, 3.0=Comfort, 4.0=Boost]"));
      // Mode is subscribed before the controller changes its value, so the change is reported to
      // the mirror.
      mode.requestNanoSubscription();
      fixture.device.setValue("Mode", "value", 4);
      // The value 4 matches key 4.0 of the widened range and so shows as Boost.
      assertTrue(DeviceFixture.waitFor(() -> "Boost".equals(((BStatusDynamicChoice)mode.get("value")).getValue().toString())));
    }
  }

  @Test
  void aDateIsInEffectAllDayLongAndThenNextYear()
  {
    BNanoDateSchedule boxingDay = new BNanoDateSchedule(26, BMonth.december, -1);
    BAbsTime noon = BAbsTime.make(2026, BMonth.december, 26, 12, 0, 0, 0);
    // Noon on the date itself counts as in effect: the event covers the whole day.
    assertTrue(boxingDay.isEffective(noon));
    // From noon on 26 December 2026 the next event is 26 December 2027, so the day in effect is
    // not its own next event.
    assertEquals(BAbsTime.make(2027, BMonth.december, 26), boxingDay.nextEvent(noon));

    // a day that February never has is never next
    BNanoDateSchedule februaryThirtieth = new BNanoDateSchedule(30, BMonth.february, -1);
    // The preemptive 10-second limit turns an endless search for a day that never comes into a
    // failure instead of a hung test; the expected answer is null.
    assertNull(assertTimeoutPreemptively(Duration.ofSeconds(10), () -> februaryThirtieth.nextEvent(noon)));
  }

  @Test
  void aDateRangeGivesTheValueInEffectAndWhenItChanges()
  {
    ExceptionalDays march = ExceptionalDays.DateRange(DayOfMonth.Day1, Month.March, 2024, DayOfMonth.Day31, Month.March, 2024);
    // Values switch at 0 and 43200 seconds into the day; 43200 is 12 × 3600, noon.
    march.getValues().Set(new long[] { 0, 43200 }, new double[] { 1.0, 2.0 });
    ScheduleValue atEight = march.Calculate(LocalDateTime.of(2024, 3, 10, 8, 0));
    assertEquals(1.0, atEight.current);
    // At 08:00 on 10 March, inside the range, the value set at 0 holds (1.0) and the next change
    // is noon the same day.
    assertEquals(LocalDateTime.of(2024, 3, 10, 12, 0), atEight.nextChange);
  }

  @Test
  void daysOfTheWeekHaveNamesAndAnyWeekdayIsTheWildcard()
  {
    assertEquals("Monday", SchedulesVocabulary.Name(DayOfWeek.MONDAY));
    // The wildcard has no single weekday, so its lookup gives null.
    assertNull(SchedulesVocabulary.DayOfWeekValue(ExceptionalDays.Vocabulary, "Any Weekday"));
  }

  @Test
  void aChoiceWithNoKeyIsReadBackWithNoKey()
    throws Exception
  {
    String stored = BDynamicChoice.DEFAULT.encodeToString();
    assertEquals(BDynamicChoice.DEFAULT, BDynamicChoice.DEFAULT.decodeFromString(stored));
    // A keyed choice decoded through DEFAULT comes back keyed, so decoding does not take the key
    // of the instance it is called on.
    assertEquals(BDynamicChoice.make("Eco"), BDynamicChoice.DEFAULT.decodeFromString(BDynamicChoice.make("Eco").encodeToString()));
  }

  @Test
  void aScheduleSentWhileDisconnectedLeavesPollingRunningAfterTheNextConnect()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      fixture.ext.setPollFrequency(BPollFrequency.fast);
      BNe2DeviceExt ext = fixture.connect("nano");
      BNanoBaseComponent occupancy = component(ext, "Applications", "Heating", "Occupancy");
      BNanoSchedule edited = (BNanoSchedule)occupancy.get("NanoWeeklySchedule").newCopy();
      ext.doDisconnect(null);
      // The do-method is called directly so the failure of sending while disconnected reaches the
      // test as an exception.
      assertThrows(RuntimeException.class, () -> ext.doHandleNanoScheduleChanged(new BNanoScheduleChangedArg(occupancy.getPersistentId(), edited)));

      fixture.connect("nano");
      BNanoBaseComponent temperature = component(ext, "Applications", "Heating", "Temperature");
      ext.doRequestNanoSubscription(temperature);
      fixture.device.setValue("Temperature", "value", 23.5);
      assertTrue(DeviceFixture.waitFor(() -> value(temperature) == 23.5));
      fixture.device.setValue("Temperature", "value", 24.5);
      // Two successive values are checked, so polling must keep running after the reconnect rather
      // than deliver a single read.
      assertTrue(DeviceFixture.waitFor(() -> value(temperature) == 24.5));
    }
  }

  private static BTimeSchedule monday(BNanoSchedule schedule)
  {
    // Walks the week schedule's monday slot to its day and then to the time schedule whose start
    // the tests set and read.
    return (BTimeSchedule)((BComponent)((BComponent)schedule.getWeekSchedule().get("monday")).get("day")).get("time");
  }
}
