/*
 * Starts a fresh station and checks what follows from adding two device extensions. The link
 * service is installed under Services, and both extensions run. Default files are copied into the
 * station home: an edited labels file stays, while an edited table view is replaced. The service
 * lists both devices and pushes auto-disconnect settings to each extension and to itself. Both
 * extensions reach their running state at once, and connect settings depend on the parent type: IP
 * under a BACnet device, USB elsewhere.
 */
package com.prirara.nE2Link;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prirara.nE2Link.services.BAutoDisconnectSettings;
import com.prirara.nE2Link.services.BNe2LinkService;
import com.prirara.nE2Link.utils.OsUpdateHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BStation;
import javax.baja.sys.Flags;
import javax.baja.sys.Sys;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class StationStartTest
{
  @AfterEach
  void stop()
  {
    // Stops the station after each test so that StationFixture.start begins from a new one.
    Sys.stopStation();
  }

  @Test
  void deviceExtensionInstallsTheLinkServiceWhichReachesEveryExtension()
    throws Exception
  {
    BStation root = StationFixture.start();
    // a file the user changed in the station home stays; the table views are always replaced
    File shared = new File(Sys.getStationHome(), "nE2Link");
    File labels = new File(shared, "labels/predefinedBinaryLabels_Isma.json");
    File views = new File(shared, "CustomTableViews/Values.xml");
    labels.getParentFile().mkdirs();
    views.getParentFile().mkdirs();
    Files.writeString(labels.toPath(), "changed");
    Files.writeString(views.toPath(), "changed");
    BNe2DeviceExt first = StationFixture.addDevice(root, "first", new BBacnetDevice());
    // A plain BComponent parent is the non-BACnet case that hides connectIp and uses the fixed USB
    // address.
    BNe2DeviceExt second = StationFixture.addDevice(root, "second", new BComponent());

    // Found through Sys, which proves adding an extension installed the service.
    BNe2LinkService service = (BNe2LinkService)Sys.getService(BNe2LinkService.TYPE);
    assertEquals(root.get("Services"), service.getParent());
    assertTrue(first.isRunning() && second.isRunning());

    // the service copied the module's default files into the station home
    assertTrue(new File(shared, "nanoEdgeEngine/os/os-1.8.0.0.json").isFile());
    assertTrue(new File(shared, "BACnetCustomPoints/AnalogCustomPointProperties.json").isFile());
    assertEquals("changed", Files.readString(labels.toPath()));
    assertNotEquals("changed", Files.readString(views.toPath()));

    // the service lists the devices that hold an extension
    List<BOrd> parents = new ArrayList<>();
    service.getNe2DeviceExtParents().iterator().forEachRemaining(parents::add);
    assertTrue(parents.contains(((BComponent)first.getParent()).getOrdInSpace()));
    assertTrue(parents.contains(((BComponent)second.getParent()).getOrdInSpace()));

    // delayedStart: connectIp only under a BACnet (or Modbus TCP) device; elsewhere the USB address
    assertEquals(0, first.getFlags(BNe2DeviceExt.connectIp) & Flags.HIDDEN);
    assertNotEquals(0, second.getFlags(BNe2DeviceExt.connectIp) & Flags.HIDDEN);
    assertEquals(0, second.getFlags(BNe2DeviceExt.connectUsb) & Flags.HIDDEN);
    assertEquals("192.168.1.123", first.getConfig().getCommunicationSettings().getIpAddress());
    assertEquals(BConnectionDataArg.USB_FIXED_IP, second.getConfig().getCommunicationSettings().getIpAddress());

    BAutoDisconnectSettings settings = new BAutoDisconnectSettings();
    settings.setDisconnectTime(BRelTime.makeMinutes(42));
    // Applied through the service, so every listed extension gets the same 42 minutes.
    service.applyAutoDisconnectSettings(settings);
    assertEquals(BRelTime.makeMinutes(42), first.getAutoDisconnectSettings().getDisconnectTime());
    assertEquals(BRelTime.makeMinutes(42), second.getAutoDisconnectSettings().getDisconnectTime());
    assertEquals(BRelTime.makeMinutes(42), service.getAutoDisconnectSettings().getDisconnectTime());
  }

  @Test
  void osVersionsCompareByNumberNotByText()
  {
    // Compared as text, "1.10" would sort before "1.9"; comparing by number puts it after. A
    // shorter version that is a prefix of a longer one sorts first.
    assertTrue(OsUpdateHelper.compareVersions("1.10.0", "1.9.3") > 0);
    assertTrue(OsUpdateHelper.compareVersions("2.0", "2.0") == 0);
    assertTrue(OsUpdateHelper.compareVersions("1.2", "1.2.1") < 0);
  }
}
