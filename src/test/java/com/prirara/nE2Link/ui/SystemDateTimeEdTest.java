/*
 * Drives the controller's date and time field editor against the fixture: it loads the Time
 * component with or without a zone in the context, and the tests find its widgets by type and
 * position to read the zone the controller reports, fill in the desired time and date and press
 * Set Time with headless dialog answers. A second test checks that the editor's repeated refresh
 * of the zone field stops when deactivated and starts again when activated.
 */
package com.prirara.nE2Link.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prirara.nE2Link.BNanoComponent;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.DeviceFixture;
import com.prirara.nE2Link.ui.fieldEditors.Widgets;
import com.prirara.stubs.device.DeviceApplication;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BFacets;
import javax.baja.sys.BMonth;
import javax.baja.sys.BString;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.timezone.BTimeZone;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BListDropDown;
import javax.baja.ui.BTextField;
import javax.baja.ui.BWidget;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

import org.junit.jupiter.api.Test;

/** The controller's date and time editor: the controller's time and zone, and a time set on it. */
class SystemDateTimeEdTest
{
  @Test
  void aCustomTimeAndZoneAreSetOnTheControllerUnlessCancelled()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      BNe2DeviceExt ext = fixture.connect("nano");
      DeviceApplication device = fixture.device.getApplication();
      BNanoComponent time = (BNanoComponent)ext.doGetNanoComponentByName(BString.make("Time"));
      BTimeZone berlin = BTimeZone.getTimeZone("Europe/Berlin");
      BNanoSystemDateTimeEd view = new BNanoSystemDateTimeEd();
      // The context's TimeZone facet is the zone the drop-down starts with.
      view.loadValue(time, new BasicContext((Context)null, BFacets.make("TimeZone", berlin)));

      // the controller's zone as it reports it; the editors: current time and date, desired ones
      List<BWidget> widgets = Widgets.find(view, BWidget.class);
      // The third text field shows the controller's zone as it reports it, a POSIX TZ rule string.
      assertEquals("CET-1CEST,M3.5.0,M10.5.0/3", textFields(widgets).get(2).getText());
      List<BWbFieldEditor> editors = editors(widgets);
      assertEquals(4, editors.size());
      // Of the four editors the first, the current time, is read-only; indexes 2 and 3 are the
      // desired time and date.
      assertTrue(editors.get(0).isReadonly());
      BListDropDown zones = (BListDropDown)widgets.stream().filter(widget -> widget instanceof BListDropDown).findFirst().get();
      assertEquals(berlin, zones.getSelectedItem());

      // 1 March 2027, 08:30 in Berlin
      String desired = BAbsTime.make(2027, BMonth.march, 1, 8, 30, 0, 0, berlin).encodeToString();
      ((BTextField)editors.get(2).getContent()).setText(desired);
      ((BTextField)editors.get(3).getContent()).setText(desired);
      BButton setTime = (BButton)widgets.stream().filter(widget -> widget instanceof BButton && ((BButton)widget).getText().equals("Set Time")).findFirst().get();

      // cancelled: nothing is sent
      BDialog.addHeadlessAnswer("Cancel");
      // The queued answer is given to the dialog the press opens; with Cancel no SetUTCTime call
      // reaches the controller.
      setTime.press();
      assertFalse(device.getInvocations().stream().anyMatch(invocation -> invocation.startsWith("Time.SetUTCTime")));

      // set without a restart: the controller's clock is at 07:30 UTC, its zone is Berlin's rule
      BDialog.addHeadlessAnswer("No");
      setTime.press();
      // Polled because the time is set after the press returns.
      assertTrue(DeviceFixture.waitFor(() -> String.valueOf(device.getValue("Time", "timezone")).startsWith("CET-01")));
      // 08:30 in Berlin on 1 March is winter time, UTC+1, so the controller's clock reads 07:30
      // UTC.
      assertTrue(String.valueOf(device.getValue("Time", "currentTime")).startsWith("2027.03.01 07:30"));
      // The answer No to the dialog means no restart is requested.
      assertFalse(device.getInvocations().contains("iFnet.RestartDevice(null)"));
    }
  }

  @Test
  void withoutAContextTheEditorLoadsInTheDefaultZoneAndRefreshesOnlyWhileActive()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      BNe2DeviceExt ext = fixture.connect("nano");
      BNanoComponent time = (BNanoComponent)ext.doGetNanoComponentByName(BString.make("Time"));
      BNanoSystemDateTimeEd view = new BNanoSystemDateTimeEd();
      view.loadValue(time);

      List<BWidget> widgets = Widgets.find(view, BWidget.class);
      assertEquals(4, editors(widgets).size());
      BListDropDown zones = (BListDropDown)widgets.stream().filter(widget -> widget instanceof BListDropDown).findFirst().get();
      // Without a context the drop-down falls back to the default zone.
      assertEquals(BTimeZone.DEFAULT, zones.getSelectedItem());

      // loaded again, then deactivated: the controller's zone is no longer shown again each second
      view.loadValue(time);
      // Widgets are looked up again because loading builds them anew.
      BTextField zone = textFields(Widgets.find(view, BWidget.class)).get(2);
      view.deactivated();
      // The short pause lets a refresh already running end before the field is edited; the longer
      // one spans more than two refresh periods.
      Thread.sleep(200);
      zone.setText("edited");
      Thread.sleep(2500);
      assertEquals("edited", zone.getText());

      // activated again: the refresh resumes
      view.activated();
      // Waits up to 3000 ms for a refresh to overwrite the edited text.
      assertTrue(DeviceFixture.waitFor(() -> !zone.getText().equals("edited"), 3000));
    }
  }

  private static List<BTextField> textFields(List<BWidget> widgets)
  {
    // Kept in widget order, on which the index lookups such as get(2) rely.
    List<BTextField> fields = new ArrayList<>();
    widgets.stream().filter(widget -> widget instanceof BTextField).forEach(widget -> fields.add((BTextField)widget));
    return fields;
  }

  private static List<BWbFieldEditor> editors(List<BWidget> widgets)
  {
    // Kept in widget order, on which the editor indexes 0 to 3 rely.
    List<BWbFieldEditor> editors = new ArrayList<>();
    widgets.stream().filter(widget -> widget instanceof BWbFieldEditor).forEach(widget -> editors.add((BWbFieldEditor)widget));
    return editors;
  }
}
