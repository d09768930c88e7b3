/*
 * Checks that a calendar day added through the calendar view's event dialog reaches the
 * controller's Holidays schedule, reusing ScheduleViewTest's helpers to open the view and drive
 * the dialog's editors. Headless answers are queued before each doAddEvent call and used by the
 * dialogs in turn: the first call takes one valid event, the second takes a blank name, the error
 * it causes, the reopened dialog and its cancel.
 */
package com.prirara.nE2Link.ui.schedules;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.prirara.nE2Link.DeviceFixture;

import java.util.ArrayList;
import java.util.List;

import javax.baja.ui.BDialog;

import org.junit.jupiter.api.Test;

class CalendarViewTest
{
  @Test
  void calendarDaysAddedInTheEventDialogReachTheController()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      BNanoCalendarView view = ScheduleViewTest.open(fixture, "Holidays", new BNanoCalendarView());
      assertEquals(2, view.compositeEd.table.getModel().getRowCount());

      // the first Monday of every October
      List<String> dialogs = new ArrayList<>();
      BDialog.addHeadlessAnswer(dialog ->
      {
        dialogs.add(dialog.getTitle());
        BNanoAddEditEventDlg event = ScheduleViewTest.find(dialog, BNanoAddEditEventDlg.class);
        // Picking the third type puts the week-and-day editor into the dialog, which find then
        // reaches.
        event.typesList.pickItem(2);
        event.name.setText("Harvest");
        BNanoWeekAndDayEd weekAndDay = ScheduleViewTest.find(event, BNanoWeekAndDayEd.class);
        ScheduleViewTest.pick(weekAndDay.weekdayEd, "Monday");
        ScheduleViewTest.pick(weekAndDay.weekOfMonthEd, "Days 1-7");
        ScheduleViewTest.pick(weekAndDay.monthEd, "October");
        dialog.pressButton("OK");
      });
      view.compositeEd.doAddEvent();
      // an event without a name is refused, the dialog opens again and is cancelled
      BDialog.addHeadlessAnswer(dialog ->
      {
        dialogs.add(dialog.getTitle());
        // A single blank counts as no name, as the error below shows.
        ScheduleViewTest.find(dialog, BNanoAddEditEventDlg.class).name.setText(" ");
        dialog.pressButton("OK");
      });
      // Answers the error dialog, then the reopened event dialog is cancelled.
      BDialog.addHeadlessAnswer(dialog -> ScheduleViewTest.enterTimes(dialogs, dialog, null, null, "OK"));
      BDialog.addHeadlessAnswer(dialog -> ScheduleViewTest.enterTimes(dialogs, dialog, null, null, "Cancel"));
      view.compositeEd.doAddEvent();
      assertEquals("[Event, Event, Error: Enter a name, Event]", dialogs.toString());
      // Only Harvest was added; the cancelled attempt left the table at three rows.
      assertEquals(3, view.compositeEd.table.getModel().getRowCount());

      String expected = " | Christmas [0, 255, 255, 25, 12, 235, 7, 25, 12, 235, 7] | MayDay [2, 1, 1, 255, 5, 255, 255, 255, 5, 255, 255]"
        + " | Harvest [2, 1, 1, 255, 10, 255, 255, 255, 10, 255, 255]";
      // The write to the controller is asynchronous; the wait's result is ignored so the assertion
      // below reports the actual difference.
      DeviceFixture.waitFor(() -> expected.equals(fixture.device.getApplication().describeSchedule("Holidays")));
      assertEquals(expected, fixture.device.getApplication().describeSchedule("Holidays"));
    }
  }
}
