/*
 * Runs each of the module's notification handlers directly against a workbench shell on a test
 * station, with headless dialog answers acting for the user. Answers queued with
 * BDialog.addHeadlessAnswer are used by dialogs in the order they open, as every test here relies
 * on. A default answer set with setDefaultHeadlessAnswer stays in force until it is set back to
 * null, so tests that may leave one behind reset it in a finally block. Tests that need a
 * controller use DeviceFixture, whose notifications list collects what the device extension posts.
 * The handler helper then finds each notification's handler the way the workbench does, from its
 * first agent.
 */
package com.prirara.nE2Link.ui.notifications;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prirara.nE2Link.BNanoLogService;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.DeviceFixture;
import com.prirara.nE2Link.StationFixture;
import com.prirara.nE2Link.notifications.BEmergencyModeNotification;
import com.prirara.nE2Link.notifications.BLogFetchNotification;
import com.prirara.nE2Link.notifications.BMenuChangeNotification;
import com.prirara.nE2Link.notifications.BMessageNotification;
import com.prirara.nE2Link.notifications.BMessageTypeEnum;
import com.prirara.nE2Link.notifications.BPasswordChangeNotification;
import com.prirara.nE2Link.notifications.BRefreshNotification;
import com.prirara.nE2Link.notifications.BRefreshTargets;
import com.prirara.nE2Link.ui.commands.NanoHelpGuideOnTargetCommand;
import com.prirara.nE2Link.ui.fieldEditors.Widgets;
import com.prirara.stubs.station.WorkbenchShell;
import com.tridium.ui.fx.menu.BFxMenuBar;
import com.tridium.workbench.shell.BNiagaraWbShell;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.file.BIFile;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.BStation;
import javax.baja.sys.BString;
import javax.baja.sys.Sys;
import javax.baja.ui.BAbstractButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BMenu;
import javax.baja.ui.BWidget;
import javax.baja.ui.event.BWidgetEvent;
import javax.baja.ui.text.BTextEditor;
import javax.baja.util.BNotification;
import javax.baja.workbench.util.BNotificationHandler;

import org.junit.jupiter.api.Test;

/** The module's handlers of the notifications that reach the workbench. */
class NotificationHandlersTest
{
  @Test
  void emergencyModeAndMessagesAreShownInDialogs()
    throws Exception
  {
    BStation station = StationFixture.start();
    BNiagaraWbShell shell = new BNiagaraWbShell(station);
    List<String> shown = new ArrayList<>();
    // Records each dialog as its title followed by the texts of all its labels joined by spaces,
    // so one assertion compares a whole dialog; this recorder answers every dialog until the
    // finally block clears it.
    BDialog.setDefaultHeadlessAnswer(dialog -> shown.add(dialog.getTitle() + ": " + Widgets.find(dialog, BLabel.class).stream().map(BLabel::getText).collect(Collectors.joining(" "))));
    try
    {
      new BEmergencyModeNotificationHandler().handle(shell, BEmergencyModeNotification.make("10.0.0.7"), null);
      // The emergency dialog takes its title from the value given to make and always carries the
      // same text.
      assertEquals("10.0.0.7: The device is in emergency mode.", shown.get(0));

      // a message without title and text gets those of its type; without a type it is not shown
      BMessageNotification typeOnly = new BMessageNotification();
      // Only the type is set, so title and text are empty and the handler has to fill both from
      // the type's defaults.
      typeOnly.add("messageType", BMessageTypeEnum.deviceDisconnected);
      new BMessageNotificationHandler().handle(shell, typeOnly, null);
      assertEquals("Disconnected: The device was disconnected.", shown.get(1));
      // A title and text that are given win over the type's defaults.
      new BMessageNotificationHandler().handle(shell, BMessageNotification.make(BMessageTypeEnum.error, "Stop", "Halted."), null);
      assertEquals("Stop: Halted.", shown.get(2));
      // No type at all: the handler shows nothing, which the count below proves.
      new BMessageNotificationHandler().handle(shell, new BMessageNotification(), null);
      // no workbench shell, no dialog
      new BEmergencyModeNotificationHandler().handle(null, BEmergencyModeNotification.make("10.0.0.7"), null);
      // Three dialogs, two messages and the emergency one; the typeless message and the call
      // without a shell opened none.
      assertEquals(3, shown.size());
    }
    finally
    {
      // Cleared so this recorder cannot answer dialogs of later tests.
      BDialog.setDefaultHeadlessAnswer(null);
    }
  }

  @Test
  void aMenuChangePutsTheModulesHelpGuideInTheHelpMenu()
    throws Exception
  {
    BNiagaraWbShell shell = new BNiagaraWbShell(StationFixture.start());
    // A fresh shell's help menu must get the module's help guide command as its first item once
    // the handler has run.
    new BMenuChangeNotificationHandler().handle(shell, BMenuChangeNotification.make(), null);
    BMenu help = (BMenu)((BFxMenuBar)shell.getMenuBar()).getMenu("help");
    assertTrue(help.getMenuItems()[0].getCommand() instanceof NanoHelpGuideOnTargetCommand);
  }

  @Test
  void aLogFetchShowsTheRetrievalUntilTheLogIsSaved()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      fixture.connect("nano");
      BNiagaraWbShell shell = new BNiagaraWbShell(fixture.station);
      BNanoLogService log = (BNanoLogService)fixture.ext.getNanoComponentByName(BString.make("Log"));
      // Dumping today's log makes the extension post a log fetch notification into the fixture's
      // list, which is then picked out by type.
      log.invoke(BNanoLogService.dumpLogForToday, log.getActionParameterDefault(BNanoLogService.dumpLogForToday), null);
      BNotification fetch = fixture.notifications.stream().filter(n -> n instanceof BLogFetchNotification).findFirst().get();

      // the user waits for Close, which the dialog enables when the job is done
      List<String> texts = new ArrayList<>();
      BDialog.addHeadlessAnswer(dialog ->
      {
        // Looks the button up by its text; null if the dialog has none, which would fail on the
        // next line.
        BAbstractButton close = button(dialog, "Close");
        // Reading the text before Close is enabled could catch the progress midway and miss the
        // line naming the saved file.
        waitFor(close::isEnabled);
        texts.add(Widgets.find(dialog, BTextEditor.class).get(0).getText());
        close.press();
      });
      // The handler opens the dialog and returns only after the answer above pressed Close, so
      // texts already holds one entry.
      handler(fetch).handle(shell, fetch, null);
      String text = texts.get(0);
      assertTrue(text.startsWith("Retrieving the log: 100 %"), text);
      // Everything after the first marker, trimmed, is taken as the ord of the saved log;
      // resolving it must give a file.
      String file = text.substring(text.indexOf("Log retrieved: ") + "Log retrieved: ".length()).trim();
      assertTrue(BOrd.make(file).get() instanceof BIFile, file);
    }
  }

  @Test
  void aDefaultPasswordIsChangedInTheUsersDialogAndVerified()
    throws Exception
  {
    // Sets the admin password to the user's own name, the default-password case under test; the
    // change notification is looked for after the Info view opens.
    String data = Files.readString(Paths.get("stubs/device/app.json")).replace("\"admin\": \"nano\"", "\"admin\": \"admin\"");
    try (DeviceFixture fixture = new DeviceFixture(new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8)), new BBacnetDevice()))
    {
      BNe2DeviceExt ext = fixture.connect("admin");
      BNiagaraWbShell shell = new BNiagaraWbShell(fixture.station);
      shell.hyperlink(BOrd.make(ext.getNavOrd(), "view:nE2Link:Info"));
      BNotification change = fixture.notifications.stream().filter(n -> n instanceof BPasswordChangeNotification).findFirst().get();

      // left empty: the dialog cannot save, the handler fails
      BDialog.addHeadlessAnswer(dialog -> dialog.pressButton("OK"));
      // With the fields left empty OK cannot save, and the handler reports this by throwing.
      assertThrows(RuntimeException.class, () -> handler(change).handle(shell, change, null));

      BDialog.addHeadlessAnswer(dialog ->
      {
        for (BTextEditor field : Widgets.find(dialog, BTextEditor.class))
        {
          if (field.isEditable())
          {
            field.setText("Secret-42");
            // Fires the modified event a keystroke would, so the dialog's listeners on the field
            // run as they do for typing; each editable field gets the same text.
            field.fireTextModified(new BWidgetEvent(BWidgetEvent.MODIFIED, field));
          }
        }
        dialog.pressButton("OK");
      });
      handler(change).handle(shell, change, null);
      // The change reaches the controller asynchronously, hence the wait; afterwards the extension
      // must still be connected and no failure notification may have been posted.
      assertTrue(DeviceFixture.waitFor(() -> fixture.device.getApplication().getInvocations().contains("admin.ChangePassword(Secret-42)")));
      assertTrue(ext.isConnected().getBoolean());
      assertFalse(fixture.notifications.stream().anyMatch(n -> String.valueOf(n.get("title")).equals("Password Change Failed")));
    }
  }

  @Test
  void aRefreshReloadsAPropertySheetShowingTheNotifyingComponent()
    throws Exception
  {
    BStation station = StationFixture.start();
    BNe2DeviceExt ext = StationFixture.addDevice(station, "device", new BBacnetDevice());
    BNiagaraWbShell shell = new BNiagaraWbShell(station);
    shell.hyperlink(BOrd.make(ext.getNavOrd(), "view:workbench:PropertySheet"));
    BRefreshNotificationHandler handler = new BRefreshNotificationHandler();

    BWidget content = shell.getActiveView().getContent();
    // A refresh that names the component the sheet shows rebuilds the view, so its content is a
    // new widget instance.
    handler.handle(shell, BRefreshNotification.make(BRefreshTargets.make(22), ext, "test"), null);
    assertNotSame(content, shell.getActiveView().getContent());

    // another component's refresh, a refresh of nothing, or of the nav tree only: no reload
    content = shell.getActiveView().getContent();
    handler.handle(shell, BRefreshNotification.make(BRefreshTargets.propertySheet, (BComponent)station.get("Services"), "test"), null);
    handler.handle(shell, BRefreshNotification.make(BRefreshTargets.NULL, ext, "test"), null);
    handler.handle(shell, BRefreshNotification.make(BRefreshTargets.treeNode, ext, "test"), null);
    // All three calls left the same content instance in place.
    assertSame(content, shell.getActiveView().getContent());
  }

  @Test
  void aRefreshAfterADisconnectFindsTheStationThroughTheSessionTheViewKeeps()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      fixture.connect("nano");
      BNiagaraWbShell shell = new BNiagaraWbShell(fixture.station);
      // a component with a property named as a widget's own (enabled): its property sheet opens
      shell.hyperlink(BOrd.make(DeviceFixture.component(fixture.ext, "Applications", "Heating").getNavOrd(), "view:workbench:PropertySheet"));
      assertNotNull(shell.getActiveView().getContent());
      // The sheet on Root stays active while the extension disconnects, so the refreshes below are
      // handled with a view whose session is all that leads back to the station.
      shell.hyperlink(BOrd.make(((BComponent)fixture.ext.get("Root")).getNavOrd(), "view:workbench:PropertySheet"));
      // Only notifications posted from here on come from the disconnect.
      int before = fixture.notifications.size();
      fixture.ext.doDisconnect(null);
      List<BNotification> refreshes = fixture.notifications.subList(before, fixture.notifications.size()).stream()
        .filter(n -> n instanceof BRefreshNotification).toList();
      // The disconnect must post at least one refresh; the test passes if handling every one of
      // them throws nothing.
      assertFalse(refreshes.isEmpty());
      for (BNotification refresh : refreshes)
      {
        handler(refresh).handle(shell, refresh, null);
      }
    }
  }

  @Test
  void beforeAnyViewCommandAForcedPasswordChangeAndADisconnectWarningOpenTheirDialogs()
    throws Exception
  {
    String data = Files.readString(Paths.get("stubs/device/app.json")).replace("\"admin\": \"nano\"", "\"admin\": \"admin\"");
    try (DeviceFixture fixture = new DeviceFixture(new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8)), new BBacnetDevice()))
    {
      // the station shell's workbench, which starts with a view on the station
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      WorkbenchShell shell = new WorkbenchShell(null, new PrintStream(out, true));
      fixture.connect("admin");
      // Posted right after connecting, so the password change and the warning are both waiting
      // before the shell has run any view command.
      fixture.ext.doAutoDisconnectWarning(null);
      for (BNotification notification : fixture.notifications)
      {
        // Replays the notifications in the order they were posted.
        shell.handle(notification);
      }
      // Both dialogs must have opened and closed, and nothing may be written as an error; the
      // whole output is the failure message.
      assertTrue(out.toString().contains("dialog \"Change Password\": closed") && out.toString().contains("dialog \"Disconnect\": closed"), out.toString());
      assertFalse(out.toString().contains("error:"), out.toString());
    }
    finally
    {
      // Clears any default answer so it cannot answer a later test's dialogs.
      BDialog.setDefaultHeadlessAnswer(null);
    }
  }

  /** The handler the workbench finds for the notification: the first registered on its type. */
  private static BNotificationHandler handler(BNotification notification)
  {
    // The first agent's id names a type registered for the notification's type; an instance of
    // that type serves as the handler.
    return (BNotificationHandler)Sys.getType(notification.getAgents(null).get(0).getAgentId()).getInstance();
  }

  private static void waitFor(BooleanSupplier condition)
  {
    try
    {
      // A false result from the wait fails the test; an interrupt becomes an unchecked exception
      // because dialog answer lambdas cannot throw checked ones.
      assertTrue(DeviceFixture.waitFor(condition));
    }
    catch (InterruptedException e)
    {
      throw new IllegalStateException(e);
    }
  }

  private static BAbstractButton button(BWidget widget, String text)
  {
    // First button whose text equals the label exactly, or null.
    return Widgets.find(widget, BAbstractButton.class).stream().filter(button -> button.getText().equals(text)).findFirst().orElse(null);
  }
}
