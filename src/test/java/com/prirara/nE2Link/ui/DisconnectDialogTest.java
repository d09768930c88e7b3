/*
 * Drives the warning before an automatic disconnect without a window. Dialog answers are queued as
 * headless answers, and each one reads the dialog's text and presses a button. The extension is
 * given a disconnect time and a warning time. Each warning the station raises lands in the
 * fixture's notifications, and the handler shows it in the shell. Keeping the connection clears
 * the about-to-disconnect flag and a second warning follows. Disconnecting at once ends the
 * connection.
 */
package com.prirara.nE2Link.ui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prirara.nE2Link.DeviceFixture;
import com.prirara.nE2Link.notifications.BDisconnectNotification;
import com.prirara.nE2Link.services.BAutoDisconnectSettings;
import com.prirara.nE2Link.ui.fieldEditors.Widgets;
import com.prirara.nE2Link.ui.notifications.BDisconnectNotificationHandler;
import com.tridium.workbench.shell.BNiagaraWbShell;

import java.util.ArrayList;
import java.util.List;

import javax.baja.naming.BOrd;
import javax.baja.sys.BRelTime;
import javax.baja.ui.BDialog;
import javax.baja.ui.text.BTextEditor;
import javax.baja.util.BNotification;

import org.junit.jupiter.api.Test;

/** The warning before an automatic disconnect: keep the connection, or disconnect at once. */
class DisconnectDialogTest
{
  @Test
  void theWarningKeepsTheConnectionOrEndsIt()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      fixture.connect("nano");
      BNiagaraWbShell shell = new BNiagaraWbShell(fixture.station);
      // The shell shows the extension's Info view while the warnings are handled.
      shell.hyperlink(BOrd.make(fixture.ext.getNavOrd(), "view:nE2Link:Info"));
      BAutoDisconnectSettings settings = new BAutoDisconnectSettings();
      // BRelTime.make counts milliseconds and makeSeconds counts seconds, so the disconnect time
      // here is shorter than the warning time.
      settings.setDisconnectTime(BRelTime.make(300));
      settings.setDisconnectWarningTime(BRelTime.makeSeconds(20));
      fixture.ext.setAutoDisconnectSettings(settings);

      List<String> texts = new ArrayList<>();
      // The answer is queued before handle runs, because handle is what shows the dialog.
      BDialog.addHeadlessAnswer(dialog -> answer(dialog, "Keep Connection", texts));
      new BDisconnectNotificationHandler().handle(shell, warning(fixture, 1), null);
      assertTrue(texts.get(0).startsWith("Device Nano Stand-in at 127.0.0.1:" + fixture.device.getPort() + " will be disconnected in 1"), texts.get(0));
      assertFalse(fixture.ext.getIsAboutToDisconnect());
      assertTrue(fixture.ext.isConnected().getBoolean());

      // kept: the countdown starts again and warns again
      BDialog.addHeadlessAnswer(dialog -> answer(dialog, "Disconnect Now", texts));
      new BDisconnectNotificationHandler().handle(shell, warning(fixture, 2), null);
      assertTrue(DeviceFixture.waitFor(() -> !fixture.ext.isConnected().getBoolean()));
    }
  }

  /** The count-th disconnect warning the station raised. */
  private static BNotification warning(DeviceFixture fixture, int count)
    throws InterruptedException
  {
    // Waits until at least count warnings exist. It then skips count minus one of them to return
    // the count-th in arrival order; for count 2 it skips the first.
    assertTrue(DeviceFixture.waitFor(() -> fixture.notifications.stream().filter(n -> n instanceof BDisconnectNotification).count() >= count));
    return fixture.notifications.stream().filter(n -> n instanceof BDisconnectNotification).skip(count - 1).findFirst().get();
  }

  /** Reads the countdown once the dialog shows it, then presses the button. */
  private static void answer(BDialog dialog, String button, List<String> texts)
  {
    // The first text editor in the dialog holds the countdown message. Its text may be empty at
    // first, hence the wait.
    BTextEditor editor = Widgets.find(dialog, BTextEditor.class).get(0);
    try
    {
      DeviceFixture.waitFor(() -> !editor.getText().isEmpty());
    }
    catch (InterruptedException e)
    {
      // answer declares no checked exceptions, so an interrupted wait is wrapped in an unchecked
      // one.
      throw new IllegalStateException(e);
    }
    texts.add(editor.getText());
    // The assertion fails unless the named button was pressed.
    assertTrue(dialog.pressButton(button));
  }
}
