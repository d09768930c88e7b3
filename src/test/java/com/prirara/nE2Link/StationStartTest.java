package com.prirara.nE2Link;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prirara.nE2Link.services.BAutoDisconnectSettings;
import com.prirara.nE2Link.services.BNe2LinkService;
import com.prirara.nE2Link.utils.OsUpdateHelper;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.sys.BComponent;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BStation;
import javax.baja.sys.Sys;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class StationStartTest
{
  @AfterEach
  void stop()
  {
    Sys.stopStation();
  }

  @Test
  void deviceExtensionInstallsTheLinkServiceWhichReachesEveryExtension()
    throws Exception
  {
    BStation root = StationFixture.start();
    BNe2DeviceExt first = StationFixture.addDevice(root, "first", new BBacnetDevice());
    BNe2DeviceExt second = StationFixture.addDevice(root, "second", new BComponent());

    BNe2LinkService service = (BNe2LinkService)Sys.getService(BNe2LinkService.TYPE);
    assertEquals(root.get("Services"), service.getParent());
    assertTrue(first.isRunning() && second.isRunning());

    BAutoDisconnectSettings settings = new BAutoDisconnectSettings();
    settings.setDisconnectTime(BRelTime.makeMinutes(42));
    service.applyAutoDisconnectSettings(settings);
    assertEquals(BRelTime.makeMinutes(42), first.getAutoDisconnectSettings().getDisconnectTime());
    assertEquals(BRelTime.makeMinutes(42), second.getAutoDisconnectSettings().getDisconnectTime());
    assertEquals(BRelTime.makeMinutes(42), service.getAutoDisconnectSettings().getDisconnectTime());
  }

  @Test
  void osVersionsCompareByNumberNotByText()
  {
    assertTrue(OsUpdateHelper.compareVersions("1.10.0", "1.9.3") > 0);
    assertTrue(OsUpdateHelper.compareVersions("2.0", "2.0") == 0);
    assertTrue(OsUpdateHelper.compareVersions("1.2", "1.2.1") < 0);
  }
}
