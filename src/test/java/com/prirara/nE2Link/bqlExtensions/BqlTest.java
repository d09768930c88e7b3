/*
 * Starts a station and adds two devices. One goes through the station fixture, which gives it the
 * link's device extension. The other is plain and goes straight under Drivers. The test then runs
 * BQL queries that call the module's functions. names resolves a query ord against the station and
 * collects the name of each row component. The station is stopped in finally, so a failed
 * assertion does not leave it running.
 */
package com.prirara.nE2Link.bqlExtensions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prirara.nE2Link.StationFixture;

import java.util.ArrayList;
import java.util.List;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.collection.BITable;
import javax.baja.collection.TableCursor;
import javax.baja.naming.BOrd;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BStation;
import javax.baja.sys.BString;
import javax.baja.sys.Sys;
import javax.baja.util.BTypeSpec;

import org.junit.jupiter.api.Test;

/** The module's BQL functions answer queries over the station. */
class BqlTest
{
  @Test
  void theFunctionsSelectDevicesWithTheExtensionAndComponentsWithAChildOfAType()
    throws Exception
  {
    BStation station = StationFixture.start();
    try
    {
      StationFixture.addDevice(station, "withExtension", new BBacnetDevice());
      BComponent drivers = (BComponent)station.get("Drivers");
      drivers.add("plain", new BBacnetDevice());

      assertEquals(List.of("withExtension"), names("bql:select from bacnet:BacnetDevice where nE2Link:Bql.hasNe2DeviceExt()"));
      List<String> parents = names("bql:select from baja:Component where nE2Link:Bql.hasChildOfType(nE2Link:Ne2DeviceExt)");
      // Drivers holds the extension only as a grandchild, through its device, so hasChildOfType
      // must not select it.
      assertTrue(parents.contains("withExtension") && !parents.contains("plain") && !parents.contains("Drivers"), parents.toString());

      // only direct children count, and a value that is no component has none
      assertEquals(BBoolean.FALSE, BBql.hasNe2DeviceExt(drivers));
      assertEquals(BBoolean.FALSE, BBql.hasNe2DeviceExt(BString.make("withExtension")));
      assertEquals(BBoolean.FALSE, BBql.hasChildOfType(BString.make("withExtension"), BTypeSpec.make("nE2Link:Ne2DeviceExt")));
    }
    finally
    {
      Sys.stopStation();
    }
  }

  private static List<String> names(String query)
  {
    List<String> names = new ArrayList<>();
    // The cursor is closed by try-with-resources. Each row is cast to BComponent, which every
    // query here allows because it selects component types.
    try (TableCursor<?> rows = ((BITable<?>)BOrd.make(query).get(Sys.getStation())).cursor())
    {
      while (rows.next())
      {
        names.add(((BComponent)rows.get()).getName());
      }
    }
    return names;
  }
}
