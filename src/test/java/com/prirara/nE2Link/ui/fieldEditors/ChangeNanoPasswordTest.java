package com.prirara.nE2Link.ui.fieldEditors;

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

import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.ui.BDialog;
import javax.baja.ui.BMenu;
import javax.baja.ui.BMenuItem;
import javax.baja.ui.BSubMenuItem;
import javax.baja.ui.BTextField;
import javax.baja.ui.BWidget;
import javax.baja.ui.event.BWidgetEvent;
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
      assertEquals("      ", field(password).getText());
      assertSame(password.getCurrentValue(), password.saveValue());
      type(field(password), "other");
      assertEquals("other", ((BNanoPassword)password.saveValue()).getDecryptedPassword());

      // the controller user's Change Password action: its editor refuses a weak password and asks
      // again, then the controller's user gets the new one
      BComponent users = (BComponent)((BComponent)((BComponent)ext.get("Root")).get("System")).get("Users");
      BComponent admin = (BComponent)users.get("admin");
      List<String> dialogs = new ArrayList<>();
      BDialog.addHeadlessAnswer(dialog -> typePasswords(dialog, "short", "short"));
      BDialog.addHeadlessAnswer(dialog -> dialogs.add(dialog.getTitle()));
      BDialog.addHeadlessAnswer(dialog -> typePasswords(dialog, "Nano#2027", "Nano#2027"));
      BMenu menu = BContextMenuAgent.INSTANCE.makeMenu(new BNavTree(), admin, null);
      ((BMenuItem)((BSubMenuItem)menu.getItem("actions")).getMenu().getItem("cp")).getCommand().invoke();
      assertEquals(List.of("Change Password"), dialogs);
      assertTrue(DeviceFixture.waitFor(() -> device.getInvocations().contains("admin.ChangePassword(Nano#2027)")));
      ext.doDisconnect(null);
      assertTrue(fixture.connect("Nano#2027").isConnected().getBoolean());
    }
  }

  /** The field editor the workbench makes for a property, loaded with it and its facets. */
  private static BWbFieldEditor editor(BComplex owner, String propertyName)
  {
    Context cx = new BasicContext(Context.NULL, owner.getSlotFacets(owner.getProperty(propertyName)));
    BObject value = owner.get(propertyName);
    BWbFieldEditor editor = BWbFieldEditor.makeFor(value, cx);
    editor.loadValue(value, cx);
    return editor;
  }

  private static BTextField field(BWidget widget)
  {
    return find(widget, BTextField.class).get(0);
  }

  /** What a user's typing does: the text, then the text field's modified event. */
  private static void type(BTextField field, String text)
  {
    field.setText(text);
    field.fireTextModified(new BWidgetEvent(BWidgetEvent.MODIFIED, field));
  }

  private static <T> List<T> find(BWidget widget, Class<T> type)
  {
    List<T> found = new ArrayList<>();
    if (type.isInstance(widget))
    {
      found.add(type.cast(widget));
    }
    for (BWidget child : widget.getChildWidgets())
    {
      found.addAll(find(child, type));
    }
    return found;
  }

  private static void typePasswords(BDialog dialog, String newPassword, String confirmed)
  {
    List<BTextField> fields = find(dialog, BTextField.class);
    type(fields.get(1), newPassword);
    type(fields.get(2), confirmed);
    dialog.pressButton("OK");
  }
}
