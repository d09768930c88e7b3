/*
 * Shows that with fast polling a subscribed Temperature value reaches the station whether the
 * device changes it or a second extension writes it. The second extension connects with the first
 * one's connection data and writes 25 through the property-change action. The first extension then
 * sees 25 on a later poll.
 */
package com.prirara.nE2Link;

import static com.prirara.nE2Link.DeviceFixture.value;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prirara.nE2Link.actions.BNanoPropertyChangedArg;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.driver.util.BPollFrequency;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BComponent;

import org.junit.jupiter.api.Test;

class PollingTest
{
  @Test
  void aValueChangedInTheControllerShowsUpAfterTheNextPoll()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      fixture.ext.setPollFrequency(BPollFrequency.fast);
      fixture.connect("nano");
      BNanoBaseComponent temperature = temperature(fixture.ext);
      // a view watching the component subscribes it
      fixture.ext.doRequestNanoSubscription(temperature);

      // changed by the controller itself
      fixture.device.setValue("Temperature", "value", 23.5);
      assertTrue(DeviceFixture.waitFor(() -> value(temperature) == 23.5));

      // written by a second client
      BNe2DeviceExt second = StationFixture.addDevice(fixture.station, "second", new BBacnetDevice());
      second.doConnectIp(fixture.connectionData("nano"), null);
      BNanoBaseComponent written = temperature(second);
      // newCopy keeps the edited value separate from the live slot, which still supplies the old
      // value in the change argument.
      BStatusNumeric pending = (BStatusNumeric)written.get("value").newCopy();
      pending.setValue(25);
      second.doHandleNanoPropertyValueChange(new BNanoPropertyChangedArg(written, written.getProperty("value"), written.get("value").newCopy(), pending));
      assertTrue(DeviceFixture.waitFor(() -> value(temperature) == 25));
    }
  }

  private static BNanoBaseComponent temperature(BNe2DeviceExt ext)
  {
    // Walks Root, Applications, Heating to Temperature by slot name; a missing slot makes the cast
    // or get fail.
    return (BNanoBaseComponent)((BComponent)ext.get("Root").asComponent().get("Applications").asComponent().get("Heating")).get("Temperature");
  }
}
