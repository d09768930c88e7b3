/*
 * Drives subscriptions with fast polling against the device fixture, using Temperature and
 * Ethernet1. Subscribing one object through requestNanoSubscription drops the previous one, so
 * Temperature freezes once Ethernet1 is viewed. A permanent subscription keeps Temperature
 * updating until it is ended. Reaching each new Ethernet1 address proves a poll has happened,
 * which makes an unchanged Temperature meaningful. A second test shows that stopping and
 * restarting the extension before connecting still leaves subscriptions working.
 */
package com.prirara.nE2Link;

import static com.prirara.nE2Link.DeviceFixture.component;
import static com.prirara.nE2Link.DeviceFixture.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prirara.nE2Link.actions.BNanoPermanentSubscriptionArg;
import com.prirara.nE2Link.actions.BNanoPermanentUnsubscriptionArg;

import javax.baja.driver.util.BPollFrequency;
import javax.baja.status.BStatusString;

import org.junit.jupiter.api.Test;

/** Subscriptions: the controller sends the values of the subscribed objects only. */
class SubscriptionTest
{
  @Test
  void browsingElsewhereUnsubscribesUnlessTheObjectIsHeldPermanently()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      fixture.ext.setPollFrequency(BPollFrequency.fast);
      fixture.connect("nano");
      BNanoBaseComponent temperature = component(fixture.ext, "Applications", "Heating", "Temperature");
      BNanoBaseComponent ethernet = component(fixture.ext, "System", "Platform", "Ethernet1");

      // the extension takes subscriptions a moment after the application is loaded
      assertTrue(DeviceFixture.waitFor(fixture.ext::isSubscriptionEnabled));
      temperature.requestNanoSubscription();
      fixture.device.setValue("Temperature", "value", 23.5);
      assertTrue(DeviceFixture.waitFor(() -> value(temperature) == 23.5));

      // a view on another object subscribes it and unsubscribes the one before
      fixture.device.setValue("Ethernet1", "iPAddress", "10.0.0.2");
      ethernet.requestNanoSubscription();
      assertTrue(DeviceFixture.waitFor(() -> address(ethernet).equals("10.0.0.2")));
      fixture.device.setValue("Temperature", "value", 24.5);
      fixture.device.setValue("Ethernet1", "iPAddress", "10.0.0.3");
      assertTrue(DeviceFixture.waitFor(() -> address(ethernet).equals("10.0.0.3")));
      assertEquals(23.5, value(temperature));

      // a permanent subscription keeps it while the user browses elsewhere
      BNanoPermanentSubscriptionArg permanent = new BNanoPermanentSubscriptionArg();
      permanent.addComponent(temperature);
      fixture.ext.requestNanoPermanentSubscription(permanent);
      // The permanent subscription picks up the 24.5 set while it was unsubscribed.
      assertTrue(DeviceFixture.waitFor(() -> value(temperature) == 24.5));
      fixture.device.setValue("Temperature", "value", 25.5);
      assertTrue(DeviceFixture.waitFor(() -> value(temperature) == 25.5));

      // and its end lets the controller stop sending it
      BNanoPermanentUnsubscriptionArg end = new BNanoPermanentUnsubscriptionArg();
      end.addComponent(temperature);
      fixture.ext.requestNanoPermanentUnsubscription(end);
      fixture.device.setValue("Ethernet1", "iPAddress", "10.0.0.4");
      assertTrue(DeviceFixture.waitFor(() -> address(ethernet).equals("10.0.0.4")));
      fixture.device.setValue("Temperature", "value", 26.5);
      // A second Ethernet1 change makes sure at least one full poll ran after 26.5 was set.
      fixture.device.setValue("Ethernet1", "iPAddress", "10.0.0.5");
      assertTrue(DeviceFixture.waitFor(() -> address(ethernet).equals("10.0.0.5")));
      assertEquals(25.5, value(temperature));
    }
  }

  @Test
  void anExtensionStoppedAndStartedAgainStillSubscribes()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      fixture.ext.setPollFrequency(BPollFrequency.fast);
      // Stop then start before connect exercises subscription setup after a restart.
      fixture.ext.stop();
      fixture.ext.start();
      fixture.connect("nano");
      BNanoBaseComponent temperature = component(fixture.ext, "Applications", "Heating", "Temperature");

      assertTrue(DeviceFixture.waitFor(fixture.ext::isSubscriptionEnabled));
      temperature.requestNanoSubscription();
      fixture.device.setValue("Temperature", "value", 23.5);
      assertTrue(DeviceFixture.waitFor(() -> value(temperature) == 23.5));
    }
  }

  private static String address(BNanoBaseComponent component)
  {
    // Fails with a ClassCastException if iPAddress is not a BStatusString.
    return ((BStatusString)component.get("iPAddress")).getValue();
  }
}
