/*
 * Tests two password editors on a controller the fixture connects to with the password "nano": the
 * field editor made for a stored user password, and the admin user's Change Password action
 * reached through the context menu agent. The headless answers are queued before the command is
 * invoked, in the order its dialogs are expected to open. Reconnecting with the new password at
 * the end shows the controller took it.
 */
package com.prirara.nE2Link.ui.fieldEditors;

import static com.prirara.nE2Link.ui.fieldEditors.Widgets.editor;
import static com.prirara.nE2Link.ui.fieldEditors.Widgets.field;
import static com.prirara.nE2Link.ui.fieldEditors.Widgets.find;
import static com.prirara.nE2Link.ui.fieldEditors.Widgets.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.DeviceFixture;
import com.prirara.nE2Link.security.BNanoPassword;
import com.prirara.nE2Link.security.BNanoUser;
import com.prirara.nE2Link.ui.agents.BContextMenuAgent;
import com.prirara.stubs.device.DeviceApplication;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BComponent;
import javax.baja.ui.BDialog;
import javax.baja.ui.BMenu;
import javax.baja.ui.BMenuItem;
import javax.baja.ui.BSubMenuItem;
import javax.baja.ui.BTextField;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;
import javax.baja.workbench.nav.tree.BNavTree;

import org.junit.jupiter.api.Test;

/** The password field editors: the stored connection password and the controller user's Change Password. */
class ChangeNanoPasswordTest
{
  @Test
  void aPasswordIsKeptUnlessTypedAndTheControllersUserGetsAStrongOne()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      BNe2DeviceExt ext = fixture.connect("nano");
      DeviceApplication device = fixture.device.getApplication();

      // a stored password shows as blanks and is kept unless typed over
      BComponent user = (BComponent)ext.getConfig().getAuthenticationSettings().get("user");
      ((BNanoUser)user).setPassword(BNanoPassword.make("nano"));
      BWbFieldEditor password = editor(user, "password");
      assertInstanceOf(BNanoPasswordFE.class, password);
      // Six blanks stand for the four-character "nano", so the field does not reveal the stored
      // length.
      assertEquals("      ", field(password).getText());
      // Saving an untouched field returns the very object that was loaded, so the blanks never
      // replace the stored password.
      assertSame(password.getCurrentValue(), password.saveValue());
      type(field(password), "other");
      assertEquals("other", ((BNanoPassword)password.saveValue()).getDecryptedPassword());

      // the controller user's Change Password action: its editor refuses a weak password and asks
      // again, then the controller's user gets the new one
      BComponent users = (BComponent)((BComponent)((BComponent)ext.get("Root")).get("System")).get("Users");
      BComponent admin = (BComponent)users.get("admin");
      List<String> dialogs = new ArrayList<>();
      BDialog.addHeadlessAnswer(dialog -> typePasswords(dialog, "short", "short"));
      // The weak "short" is expected to be refused with a dialog titled "Change Password", whose
      // title this answer records before the next answer types the strong password.
      BDialog.addHeadlessAnswer(dialog -> dialogs.add(dialog.getTitle()));
      BDialog.addHeadlessAnswer(dialog -> typePasswords(dialog, "Nano#2027", "Nano#2027"));
      BMenu menu = BContextMenuAgent.INSTANCE.makeMenu(new BNavTree(), admin, null);
      ((BMenuItem)((BSubMenuItem)menu.getItem("actions")).getMenu().getItem("cp")).getCommand().invoke();
      assertEquals(List.of("Change Password"), dialogs);
      // Polled, since the action reaches the controller asynchronously and the stub logs each
      // invocation as text.
      assertTrue(DeviceFixture.waitFor(() -> device.getInvocations().contains("admin.ChangePassword(Nano#2027)")));
      ext.doDisconnect(null);
      // The argument of connect is the password, so this only connects if the controller now holds
      // "Nano#2027".
      assertTrue(fixture.connect("Nano#2027").isConnected().getBoolean());
    }
  }

  private static void typePasswords(BDialog dialog, String newPassword, String confirmed)
  {
    // Text fields come in depth-first widget order; the first one is not typed into, the second
    // and third take the new and the confirmed password.
    List<BTextField> fields = find(dialog, BTextField.class);
    type(fields.get(1), newPassword);
    type(fields.get(2), confirmed);
    dialog.pressButton("OK");
  }
}
