package com.prirara.nE2Link;

import static com.prirara.nE2Link.DeviceFixture.component;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;


import com.prirara.nE2Link.parser.binary.LibraryData;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import javax.baja.sys.BEnumRange;
import javax.baja.sys.BInteger;
import javax.baja.sys.BString;

import org.junit.jupiter.api.Test;

/** Libraries in the station home, in the controller and in the mirror. */
class LibrariesTest
{
  @Test
  void librariesAreListedFromTheStationHomeAndTheControllerAndLookedUpInTheMirror()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      BNe2DeviceExt ext = fixture.connect("nano");

      // the station home holds the files copied from the module, one folder a library; a file
      // beside the folders is no library
      Path libraries = Path.of(System.getProperty("station.home"), "nE2Link", "nanoEdgeEngine", "libraries");
      Files.createDirectories(libraries.resolve("Library.Trends"));
      Files.write(libraries.resolve("Library.Trends").resolve("Library.Trends-1.9.0.0.pe"), new byte[] { 1 });
      Files.write(libraries.resolve("Library.Stray-1.0.0.0.pe"), new byte[] { 1 });
      String local = ext.getLocalLibraries().getString();
      assertTrue(local.contains("0;Library.BACnet;1.8.0.0") && local.contains("0;Library.Trends;1.9.0.0"), local);
      assertTrue(!local.contains("Stray"), local);
      assertTrue(ext.getOsLibraries().getString().startsWith("0;OS;1.8.0.0"));
      String installed = ext.getInstalledLibraries().getString();
      assertTrue(installed.contains("Framework.Core,1.8.0.0,1") && installed.contains("Library.BACnet,1.7.0.0,1"), installed);

      // the library components in the mirror, by type name and id, and the extensions a component may take
      BLibraries mirror = ext.getLibraries();
      assertEquals("Library.Core.BooleanVariable", mirror.getComponentByTypeId(BInteger.make(22)).getOriginNameFromLibrary());
      assertEquals(21, mirror.getComponentByTypeName(BString.make("Library.Core.NumericVariable")).getTypeId());
      assertNull(mirror.getComponentByTypeName(BString.make("Library.Core.Nothing")));
      BEnumRange extensions = mirror.getValidExtensions(component(ext, "Applications", "Heating", "Setpoint"));
      assertEquals("Library$2eCore$2eAlarm", extensions.getTag(0));
      // one alarm at most: the component that has one may take no other
      assertEquals(0, mirror.getValidExtensions(component(ext, "Applications", "Heating", "Temperature")).getOrdinals().length);

      // a library removed while the station runs leaves the cache with its components
      mirror.remove(mirror.getComponentByTypeId(BInteger.make(22)).getParent().getPropertyInParent());
      assertNull(mirror.getComponentByTypeId(BInteger.make(22)));
      assertNull(mirror.getComponentByTypeName(BString.make("Library.Core.NumericVariable")));
      assertEquals(0, mirror.getValidExtensions(component(ext, "Applications", "Heating", "Setpoint")).getOrdinals().length);

      // a station that holds two versions of a library starts with the later one cached
      mirror.addLibrary(library("1.7.0.0"), false);
      BLibrary later = library("1.8.0.0");
      mirror.addLibrary(later, false);
      mirror.started();
      assertSame(later.get("BooleanVariable"), mirror.getComponentByTypeId(BInteger.make(22)));
      assertSame(later.get("BooleanVariable"), mirror.getComponentByTypeName(BString.make("Library.Core.BooleanVariable")));
    }
  }

  /** Library.Core in the version, with its BooleanVariable. */
  private static BLibrary library(String version)
  {
    BLibrary library = new BLibrary(1, "Library.Core", version);
    BNanoComponent variable = new BNanoComponent();
    variable.setTypeId(22);
    variable.setNanoName("Library.Core.BooleanVariable");
    variable.setOriginNameFromLibrary("Library.Core.BooleanVariable");
    variable.setIsLibraryComponent(true);
    library.addComponent(variable, true);
    return library;
  }

  @Test
  void aControllerWithNoInstalledLibraryListsNone()
  {
    assertTrue(LibraryData.BStringToArray(LibraryData.ArrayToBString(new ArrayList<>())).isEmpty());
  }
}
