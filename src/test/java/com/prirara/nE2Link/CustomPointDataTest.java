package com.prirara.nE2Link;

import static com.prirara.nE2Link.DeviceFixture.component;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.baja.sys.BFacets;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;

import org.junit.jupiter.api.Test;

/** The display names of a custom BACnet point's object type and property, from the custom point files. */
class CustomPointDataTest
{
  @Test
  void objectTypeAndPropertyAreNamedFromTheCustomPointFilesInTheStationHome()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      BNe2DeviceExt ext = fixture.connect("nano");
      BNanoBaseComponent point = component(ext, "BACnet", "Network1", "AHU1", "ZoneSetpoint");
      BNanoStatusNumeric objectType = (BNanoStatusNumeric)point.get("objectType");
      BNanoStatusNumeric property = (BNanoStatusNumeric)point.get("property");
      // The slot's facets tell which custom point file names the value.
      assertEquals("Analog Value", objectType.valueValueToString(context(objectType)));
      assertEquals("Present Value", property.valueValueToString(context(property)));

      // an id the file does not name shows the value itself
      objectType.setValue(42);
      // An id the file does not list falls back to the value's own text.
      assertEquals(objectType.toString(), objectType.valueValueToString(context(objectType)));

      // the files are read from the station home each time
      Path types = Path.of(System.getProperty("station.home"), "nE2Link", "BACnetCustomPoints", "AnalogCustomPointsObjectTypes.json");
      Files.writeString(types, "{ \"entities\": [ { \"id\": 42, \"name\": \"custom\", \"displayName\": \"Custom Type\" } ] }");
      assertEquals("Custom Type", objectType.valueValueToString(context(objectType)));

      // other slots have no file
      BNanoStatusNumeric out = (BNanoStatusNumeric)point.get("out");
      // These facets name the list field editor but belong to no slot with a file, so the lookup
      // throws.
      assertThrows(Exception.class, () -> out.valueValueToString(new BasicContext(Context.NULL, BFacets.make("fieldEditor", "nE2Link:NumericJsonListFE"))));
    }
  }

  /** As a manager column shows a value: with the facets of its slot. */
  private static Context context(BNanoStatusNumeric value)
  {
    return new BasicContext(Context.NULL, value.getStatusValueFacets());
  }
}
