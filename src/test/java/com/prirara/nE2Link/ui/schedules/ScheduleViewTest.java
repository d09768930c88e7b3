package com.prirara.nE2Link.ui.schedules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prirara.nE2Link.BNanoComponent;
import com.prirara.nE2Link.DeviceFixture;
import com.prirara.nE2Link.ui.fieldEditors.Widgets;

import java.util.ArrayList;
import java.util.List;

import javax.baja.schedule.BDaySchedule;
import javax.baja.schedule.BTimeSchedule;
import javax.baja.sys.BComponent;
import javax.baja.sys.BTime;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BListDropDown;
import javax.baja.ui.BMenu;
import javax.baja.ui.BMenuItem;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.view.BWbView;

import org.junit.jupiter.api.Test;

class ScheduleViewTest
{
  /**
   * Offsets in seconds from the start of the week, each followed by its value: 25200 is 7 h, so
   * 07:00, and 64800 is 18:00; each following day adds 86400, for example 111600 = 86400 + 25200.
   * The days run from Monday (index 0) to Friday, and NaN ends an event.
   */
  private static final String WEEK = "25200=1.0 64800=NaN 111600=1.0 151200=NaN 198000=1.0 237600=NaN 284400=1.0 324000=NaN"
    + " 370800=1.0 410400=NaN";

  @Test
  void weekEditedOnTheDaySlidersReachesTheController()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      BNanoScheduleView view = open(fixture, "Occupancy", new BNanoScheduleView());
      // Day 0 is the first pair of WEEK.
      assertEquals("07:00-18:00", times(view.dayEd.schedules[0]));
      // Day 5 has no entry in WEEK.
      assertEquals("", times(view.dayEd.schedules[5]));

      List<String> dialogs = new ArrayList<>();
      BDialog.addHeadlessAnswer(dialog -> enterTimes(dialogs, dialog, BTime.make(8, 0, 0), BTime.make(12, 0, 0), "OK"));
      // The new event is day 5 at 08:00-12:00, which gives 460800 = 5 × 86400 + 28800 and 475200 =
      // 5 × 86400 + 43200 in the week below.
      popupItem(view.dayEd.sliders[5], "Add Event").invoke();
      // an event that ends before it starts is refused, the dialog opens again and is cancelled
      BDialog.addHeadlessAnswer(dialog -> enterTimes(dialogs, dialog, BTime.make(12, 0, 0), BTime.make(10, 0, 0), "OK"));
      // Closes the error dialog; the next answer cancels the event dialog, which opens again.
      BDialog.addHeadlessAnswer(dialog -> enterTimes(dialogs, dialog, null, null, "OK"));
      BDialog.addHeadlessAnswer(dialog -> enterTimes(dialogs, dialog, null, null, "Cancel"));
      popupItem(view.dayEd.sliders[6], "Add Event").invoke();
      assertEquals("[Event, Event, Error: Invalid input., Event]", dialogs.toString());

      assertTrue(DeviceFixture.waitFor(() -> (WEEK + " 460800=1.0 475200=NaN | NewYear [0, 255, 255, 1, 1, 235, 7, 1, 1, 235, 7]"
        + " | Summer [1, 255, 255, 15, 7, 235, 7, 15, 8, 235, 7]").equals(fixture.device.getApplication().describeSchedule("Occupancy"))));
      // the controller's schedule comes back to the station and the view shows it
      assertTrue(DeviceFixture.waitFor(() -> "08:00-12:00".equals(times(view.dayEd.schedules[5]))));
      // The cancelled event on day 6 left it empty.
      assertEquals("", times(view.dayEd.schedules[6]));
    }
  }

  @Test
  void specialEventsAddedAndEditedInTheEventDialogReachTheController()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      BNanoScheduleView view = open(fixture, "Occupancy", new BNanoScheduleView());
      // NewYear and Summer, in that order.
      assertEquals(2, view.specialEventsEd.table.getModel().getRowCount());

      // a date: the 25th of December 2027
      List<String> dialogs = new ArrayList<>();
      BDialog.addHeadlessAnswer(dialog ->
      {
        dialogs.add(dialog.getTitle());
        BNanoAddEditEventDlg event = find(dialog, BNanoAddEditEventDlg.class);
        event.name.setText("Christmas");
        BNanoDateEd date = find(event, BNanoDateEd.class);
        pick(date.dayOfMonthEd, "25");
        pick(date.monthEd, "December");
        // The year is set on its editor directly, not picked from a drop-down.
        date.yearEd.select(2027);
        dialog.pressButton("OK");
      });
      view.specialEventsEd.doAddEvent();
      // a name in use is refused, the dialog opens again and is cancelled
      BDialog.addHeadlessAnswer(dialog ->
      {
        dialogs.add(dialog.getTitle());
        // Summer is the name of an existing row.
        find(dialog, BNanoAddEditEventDlg.class).name.setText("Summer");
        dialog.pressButton("OK");
      });
      BDialog.addHeadlessAnswer(dialog -> enterTimes(dialogs, dialog, null, null, "OK"));
      BDialog.addHeadlessAnswer(dialog -> enterTimes(dialogs, dialog, null, null, "Cancel"));
      view.specialEventsEd.doAddEvent();
      assertEquals("[Event, Event, Error: The name is already in use., Event]", dialogs.toString());

      // the date range of Summer ends a month later: its row is edited
      BDialog.addHeadlessAnswer(dialog ->
      {
        BNanoDateRangeEd range = find(dialog, BNanoDateRangeEd.class);
        pick(range.endDateEd.monthEd, "September");
        dialog.pressButton("OK");
      });
      // Row 1 is Summer.
      view.specialEventsEd.table.getSelection().select(1);
      view.specialEventsEd.doEditEvent();

      // The new day is listed after the existing ones.
      String expected = WEEK + " | NewYear [0, 255, 255, 1, 1, 235, 7, 1, 1, 235, 7]"
        + " | Summer [1, 255, 255, 15, 7, 235, 7, 15, 9, 235, 7] | Christmas [0, 255, 255, 25, 12, 235, 7, 25, 12, 235, 7]";
      // The result is ignored; the assertion below reports both strings when they differ.
      DeviceFixture.waitFor(() -> expected.equals(fixture.device.getApplication().describeSchedule("Occupancy")));
      assertEquals(expected, fixture.device.getApplication().describeSchedule("Occupancy"));
    }
  }

  @Test
  void calendarReferenceAddedInTheEventDialogReachesTheControllerAndComesBack()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      BNanoScheduleView view = open(fixture, "Occupancy", new BNanoScheduleView());
      // the controller lists its calendars with the schedule; the first, Holidays, is picked
      BDialog.addHeadlessAnswer(dialog ->
      {
        BNanoAddEditEventDlg event = find(dialog, BNanoAddEditEventDlg.class);
        // The fourth type, a calendar reference; its calendar is left at the first one listed.
        event.typesList.pickItem(3);
        event.name.setText("Closed");
        dialog.pressButton("OK");
      });
      view.specialEventsEd.doAddEvent();
      assertTrue(DeviceFixture.waitFor(() -> fixture.device.getApplication().describeSchedule("Occupancy").endsWith("| Closed calendar 1031")));

      // Reopening reconnects, so the table below is filled from what the controller now holds.
      fixture.ext.doDisconnect(null);
      view = open(fixture, "Occupancy", new BNanoScheduleView());
      // Row 2 is the added event.
      assertEquals("Calendar Reference: Holidays", view.specialEventsEd.table.getModel().getValueAt(2, 3).toString());
    }
  }

  /** The view loaded with a schedule of the connected controller, open in a workbench shell. */
  static <T extends BWbView> T open(DeviceFixture fixture, String name, T view)
    throws Exception
  {
    // The fixture connects on every call, including after a disconnect.
    fixture.connect("nano");
    BComponent heating = DeviceFixture.component(fixture.ext, "Applications", "Heating");
    new BWbShell().setActiveView(view);
    view.loadValue((BNanoComponent)heating.get(name));
    return view;
  }

  /** The events of a day as "07:00-18:00 ...". */
  private static String times(BDaySchedule day)
  {
    List<String> times = new ArrayList<>();
    for (BTimeSchedule time : day.getTimesInOrder())
      times.add(time.getStart().toString().substring(0, 5) + "-" + time.getFinish().toString().substring(0, 5));
    return String.join(" ", times);
  }

  /** Right-clicks the slider at 08:00 and finds the item of the popup menu it opens. */
  private static Command popupItem(BNanoDaySlider slider, String label)
  {
    // The slider is given a size and laid out, so that a point maps to a time: 160 of 480 is a
    // third of the height, which is 08:00 of a 24-hour day.
    slider.setBounds(0, 0, 100, 480);
    slider.relayout();
    slider.mousePressed(new BMouseEvent(501, slider, 0, 160, false, true));
    for (BMenuItem item : BMenu.getLastOpened().getMenuItems())
      if (item.getCommand().getLabel().equals(label)) return item.getCommand();
    throw new AssertionError("no item " + label);
  }

  /** Notes the dialog (an error with its text), enters an event's start and end when given, presses the button. */
  static void enterTimes(List<String> dialogs, BDialog dialog, BTime start, BTime finish, String button)
  {
    // An error dialog is recorded with the text of its first label.
    dialogs.add(dialog.getTitle().equals("Error") ? "Error: " + find(dialog, BLabel.class).getText() : dialog.getTitle());
    // Only the start is checked; the finish is loaded whenever a start is given.
    if (start != null)
    {
      BNanoAddEventEd event = find(dialog, BNanoAddEventEd.class);
      event.startFE.loadValue(start);
      event.finishFE.loadValue(finish);
    }
    dialog.pressButton(button);
  }

  /** Picks the item with the text in the drop-down of an enum set editor, as the user does. */
  static void pick(BNanoEnumSetEd editor, String text)
  {
    BListDropDown dropDown = (BListDropDown)editor.getContent();
    for (int i = 0; i < dropDown.getList().getItemCount(); i++)
    {
      if (dropDown.getList().getModel().getItem(i).toString().equals(text))
      {
        dropDown.pickItem(i);
        return;
      }
    }
    throw new AssertionError("no item " + text);
  }

  /** The first widget of the type in the widget's tree, or null. */
  static <T> T find(BWidget widget, Class<T> type)
  {
    return Widgets.find(widget, type).get(0);
  }
}
