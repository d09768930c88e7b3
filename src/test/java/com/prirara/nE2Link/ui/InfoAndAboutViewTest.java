/*
 * Checks that the extension's first view follows its connection status: About while disconnected,
 * Info while connecting, connected or disconnecting. The first test opens About in a headless
 * shell, then connects and disconnects the controller and waits for the shell to switch. It also
 * reads the Info view's labels after a poll. The second test sets the communication settings'
 * status directly on a station without a controller. It shows that only status changes switch the
 * view, that disconnecting keeps the open Info view, and that a deactivated view stops following.
 * image and texts read the picture and labels found in the widget tree.
 */
package com.prirara.nE2Link.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prirara.nE2Link.BNanoConfigComms;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.DeviceFixture;
import com.prirara.nE2Link.StationFixture;
import com.prirara.nE2Link.ui.fieldEditors.Widgets;
import com.prirara.nE2Link.utils.BConnectionStatus;
import com.tridium.workbench.shell.BNiagaraWbShell;

import java.util.List;
import java.util.stream.Collectors;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.file.BIFile;
import javax.baja.naming.BOrd;
import javax.baja.sys.BStation;
import javax.baja.ui.BLabel;
import javax.baja.ui.BPicture;
import javax.baja.ui.BWidget;
import javax.baja.workbench.view.BWbView;

import org.junit.jupiter.api.Test;

/** The device extension's Info and About views, switched by the connection status. */
class InfoAndAboutViewTest
{
  @Test
  void theExtensionShowsInfoWhileConnectedAndAboutWhenDisconnected()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      BNiagaraWbShell shell = new BNiagaraWbShell(fixture.station);
      // The first agent is the view opened by default, and it is About before any connection.
      assertEquals("nE2Link:About", fixture.ext.getAgents(null).get(0).getAgentId());
      shell.hyperlink(BOrd.make(fixture.ext.getNavOrd(), "view:nE2Link:About"));
      BAbout about = (BAbout)shell.getActiveView();
      // The picture's ord resolves to a file, so the view has an image to show.
      assertTrue(image(about).get() instanceof BIFile);

      fixture.connect("nano");
      assertTrue(DeviceFixture.waitFor(() -> shell.getActiveView() instanceof BInfo));
      assertEquals("nE2Link:Info", fixture.ext.getAgents(null).get(0).getAgentId());
      BInfo info = (BInfo)shell.getActiveView();
      assertSame(fixture.ext, info.getCurrentValue());
      assertTrue(image(info).get() instanceof BIFile);
      // the view polls the controller's system components every few seconds: one poll now
      assertTrue(DeviceFixture.waitFor(() ->
      {
        info.doStartPollingValues();
        return texts(info).contains("Device name: Nano Stand-in");
      }));
      List<String> texts = texts(info);
      assertTrue(texts.contains("Communication status: Connected (Ready)"), texts.toString());
      assertTrue(texts.contains("AO: 4  DO: 6  TO: 2  UI: 8  DI: 4"), texts.toString());
      assertTrue(texts.contains("Available data points: 497"), texts.toString());

      fixture.ext.doDisconnect(null);
      assertTrue(DeviceFixture.waitFor(() -> shell.getActiveView() instanceof BAbout));
    }
  }

  @Test
  void onlyStatusChangesOfTheCommunicationSettingsSwitchTheView()
    throws Exception
  {
    BStation station = StationFixture.start();
    BNe2DeviceExt ext = StationFixture.addDevice(station, "device", new BBacnetDevice());
    BNiagaraWbShell shell = new BNiagaraWbShell(station);
    shell.hyperlink(BOrd.make(ext.getNavOrd(), "view:nE2Link:About"));
    BNanoConfigComms comms = ext.getConfig().getCommunicationSettings();

    comms.setStatus(BConnectionStatus.connecting);
    // Setting connecting switches the shell at once, with no wait needed.
    BWbView info = shell.getActiveView();
    assertTrue(info instanceof BInfo);
    // disconnecting still shows Info: the view stays as it is, not opened again
    comms.setStatus(BConnectionStatus.disconnecting);
    assertSame(info, shell.getActiveView());
    // another setting of the communication leaves the view
    comms.setIpAddress("10.0.0.2");
    assertSame(info, shell.getActiveView());
    comms.setStatus(BConnectionStatus.permanentlyDisconnected);
    assertTrue(shell.getActiveView() instanceof BAbout);
    // a closed view no longer follows the status
    BWbView about = shell.getActiveView();
    // Calling deactivated directly stops the view from reacting to later status changes, so
    // connecting afterwards leaves About in place.
    about.deactivated();
    comms.setStatus(BConnectionStatus.connecting);
    assertSame(about, shell.getActiveView());
  }

  /** The picture the view shows. */
  private static BOrd image(BWidget widget)
  {
    // Rebuilds the picture's image ord from its encoded string, so get can resolve what the ord
    // points at.
    return BOrd.make(Widgets.find(widget, BPicture.class).get(0).getImage().encodeToString());
  }

  /** The texts of the view's labels. */
  private static List<String> texts(BWidget widget)
  {
    // Collects the texts of every label Widgets.find returns, so a contains check can match a
    // whole label line.
    return Widgets.find(widget, BLabel.class).stream().map(BLabel::getText).collect(Collectors.toList());
  }
}
