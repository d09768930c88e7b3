/*
 * Checks the extension's connection flag and its lookups against a connected device fixture.
 * Before connect isConnected is false, after it true. Name lookup returns null for an unknown
 * name, while persistent-id lookup returns BOrd.DEFAULT for an unknown id. The station time must
 * be whole seconds within two seconds of the JVM clock. The controller's time text is parsed and
 * compared with UTC.
 */
package com.prirara.nE2Link;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prirara.nE2Link.datatypes.BUInt64;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import javax.baja.naming.BOrd;
import javax.baja.sys.BString;

import org.junit.jupiter.api.Test;

/** Status and lookups: isConnected, components by name and by persistent id, station and controller time. */
class LookupTest
{
  @Test
  void theExtensionFindsTheControllersComponentsAndTellsBothClocks()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      BNe2DeviceExt ext = fixture.ext;
      assertFalse(ext.isConnected().getBoolean());
      fixture.connect("nano");
      assertTrue(ext.isConnected().getBoolean());

      BNanoBaseComponent temperature = (BNanoBaseComponent)ext.getNanoComponentByName(BString.make("Temperature"));
      assertEquals("Temperature", temperature.getName());
      assertNull(ext.getNanoComponentByName(BString.make("Nothing")));
      // A known persistent id returns the component's slot path ord, not the component itself.
      assertEquals(temperature.getSlotPathOrd(), ext.getNanoComponentByPersistentId(BUInt64.make("1014")));
      assertEquals(BOrd.DEFAULT, ext.getNanoComponentByPersistentId(BUInt64.make("4242")));

      // the station's time in whole seconds; the controller's from its Time component
      long station = ext.getStationCurrentTime().getLong();
      // A zero remainder modulo 1000 means the milliseconds were truncated away.
      assertEquals(0, station % 1000);
      assertTrue(Math.abs(System.currentTimeMillis() - station) < 2000);
      // The controller reports "yyyy.MM.dd HH:mm:ss" in UTC; a five-second tolerance covers the
      // round trip.
      LocalDateTime controller = LocalDateTime.parse(ext.doGetControllerCurrentTime(), DateTimeFormatter.ofPattern("yyyy.MM.dd HH:mm:ss"));
      assertTrue(Duration.between(controller, LocalDateTime.now(ZoneOffset.UTC)).abs().getSeconds() < 5);
    }
  }
}
