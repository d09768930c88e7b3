/*
 * Checks the extension's write and action paths against the simulated controller. The handle
 * methods send asynchronously, so the test polls the component or the device. The sync methods
 * return the controller's answer, so the test checks the response code directly. A refused write
 * must roll the mirrored slot back and raise a notification titled "Property Value Change Error".
 * An unreadable action argument raises "Action Invocation Error". titles collects the titles of
 * every notification the fixture has gathered.
 */
package com.prirara.nE2Link;

import static com.prirara.nE2Link.DeviceFixture.component;
import static com.prirara.nE2Link.DeviceFixture.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prirara.nE2Link.actions.BNanoAction;
import com.prirara.nE2Link.actions.BNanoInvocationArg;
import com.prirara.nE2Link.actions.BNanoPropertyChangedArg;
import com.prirara.nE2Link.parser.binary.BResponseCode;

import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.util.BNotification;

import org.junit.jupiter.api.Test;

/** Writing mirrored values to the controller and invoking the controller's actions. */
class WriteAndInvokeTest
{
  @Test
  void writesAndActionsReachTheControllerAndItsRefusalsComeBack()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      BNe2DeviceExt ext = fixture.connect("nano");

      // a value edited in a field editor is written; the controller's answer is shown
      BNanoBaseComponent setpoint = component(ext, "Applications", "Heating", "Setpoint");
      // The argument carries the slot's current value and the pending 25. The mirrored slot
      // reaches 25 only after the write, which is why the test waits before it reads the device
      // value.
      ext.handleNanoPropertyValueChange(changed(setpoint, "value", 25));
      assertTrue(DeviceFixture.waitFor(() -> value(setpoint) == 25));
      assertEquals(25.0, fixture.device.getApplication().getValue("Setpoint", "value"));
      BNanoBaseComponent pump = component(ext, "Applications", "Heating", "Pump");
      // A copy set to true, so the component itself keeps its old value while the synchronous
      // write asks the controller.
      BValue on = pump.get("value").newCopy();
      ((BStatusBoolean)on).setValue(true);
      assertEquals(BResponseCode.ok,
        ext.syncNanoPropertyValueChange(new BNanoPropertyChangedArg(pump, pump.getProperty("value"), pump.get("value").newCopy(), on)).getResponseCode());
      assertEquals(true, fixture.device.getApplication().getValue("Pump", "value"));

      // a read-only slot is refused: the value typed is rolled back and the user is told
      BNanoBaseComponent heating = component(ext, "Applications", "Heating");
      BValue running = heating.get("running").newCopy();
      BStatusBoolean stopped = (BStatusBoolean)running.newCopy();
      stopped.setValue(false);
      // The slot is first set locally with Context.decoding, as a field editor leaves it. This
      // makes the later rollback to true observable. The argument then passes the old running
      // value and the typed false.
      heating.set(heating.getProperty("running"), stopped.newCopy(), Context.decoding);
      ext.handleNanoPropertyValueChange(new BNanoPropertyChangedArg(heating, heating.getProperty("running"), running, stopped));
      assertTrue(DeviceFixture.waitFor(() -> ((BStatusBoolean)heating.get("running")).getValue()));
      assertTrue(DeviceFixture.waitFor(() -> titles(fixture).contains("Property Value Change Error")));
      // The controller's own value never changed, because it refused the write.
      assertEquals(true, fixture.device.getApplication().getValue("Heating", "running"));

      // an action of a mirrored component reaches the controller
      BNanoBaseComponent temperature = component(ext, "Applications", "Heating", "Temperature");
      ((BNanoAction)temperature.get("Reset")).invoke(temperature, null);
      assertTrue(DeviceFixture.waitFor(() -> fixture.device.getApplication().getInvocations().contains("Temperature.Reset(null)")));
      BNanoBaseComponent time = component(ext, "System", "Platform", "Time");
      // The argument travels as a string, and the device logs it unchanged in its invocation list.
      BNanoInvocationArg setTime = new BNanoInvocationArg(time, time.getProperty("SetUTCTime"), BString.make("639079596000000000"));
      assertEquals(BResponseCode.ok, ext.syncNanoInvocation(setTime).getResponseCode());
      assertTrue(fixture.device.getApplication().getInvocations().contains("Time.SetUTCTime(639079596000000000)"));

      // an argument the controller cannot read comes back as an error for the user
      ext.handleNanoInvocation(new BNanoInvocationArg(time, time.getProperty("SetUTCTime"), BString.make("noon")));
      assertTrue(DeviceFixture.waitFor(() -> titles(fixture).contains("Action Invocation Error")));
    }
  }

  /**
   * Builds a change argument for a numeric status slot. The old value is a fresh copy of the slot,
   * and the pending value is another copy set to the new number. The cast fails for a slot that is
   * not a BStatusNumeric.
   */
  private static BNanoPropertyChangedArg changed(BNanoBaseComponent component, String slot, double value)
  {
    BStatusValue pending = (BStatusValue)component.get(slot).newCopy();
    ((BStatusNumeric)pending).setValue(value);
    return new BNanoPropertyChangedArg(component, component.getProperty(slot), component.get(slot).newCopy(), pending);
  }

  /**
   * Joins the title of every notification collected so far, one per line, so a contains check
   * finds a title anywhere in the list.
   */
  private static String titles(DeviceFixture fixture)
  {
    StringBuilder titles = new StringBuilder();
    for (BNotification notification : fixture.notifications)
    {
      titles.append(notification.get("title")).append('\n');
    }
    return titles.toString();
  }
}
