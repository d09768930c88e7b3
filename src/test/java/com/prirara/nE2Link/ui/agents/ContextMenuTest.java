package com.prirara.nE2Link.ui.agents;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.DeviceFixture;
import com.prirara.nE2Link.ui.fieldEditors.Widgets;
import com.prirara.stubs.device.DeviceApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.baja.sys.BComponent;
import javax.baja.sys.BString;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.ui.BDialog;
import javax.baja.ui.BMenu;
import javax.baja.ui.BMenuItem;
import javax.baja.ui.BSubMenuItem;
import javax.baja.workbench.nav.menu.NavMenuUtil;
import javax.baja.workbench.nav.tree.BNavTree;

import com.tridium.workbench.shell.BNiagaraWbShell;
import com.tridium.workbench.sidebars.BNavSideBar;

import org.junit.jupiter.api.Test;

/** The context menu of the controller's components in the workbench's nav tree. */
class ContextMenuTest
{
  @Test
  void addPasteReorderInvokeChangeThePortAndHelp()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      BNe2DeviceExt ext = fixture.connect("nano");
      DeviceApplication device = fixture.device.getApplication();
      // The shell is built on the station so that its nav side bar has a tree to select the
      // controller's components in.
      BNiagaraWbShell shell = new BNiagaraWbShell(Sys.getStation());
      BNavTree tree = ((BNavSideBar)shell.pane.getSideBar().get("nav")).getTree();
      BNanoBaseComponent heating = component(ext, "Heating");

      // an application: the controller's types to add, no cut, reorder of its components
      BMenu menu = menu(tree, heating);
      BMenu add = ((BSubMenuItem)menu.getItem("new")).getMenu();
      // Compared as an exact list, so both the set of types and their alphabetical order count.
      assertEquals(List.of("AnalogDataPoint", "BinaryDataPoint", "BinarySchedule", "Calendar", "Equipment", "Folder"), names(add));
      assertNull(menu.getItem("cut"));

      // add a folder: created on the controller under the application
      item(add, "Folder").getCommand().invoke();
      // The wait also needs a non-negative global index, not just the station component, before
      // the controller's tree is checked below.
      assertTrue(DeviceFixture.waitFor(() -> component(ext, "Folder") != null && component(ext, "Folder").getGlobalIndex() >= 0));
      // The indentation in describeTree gives the depth: six spaces under the application, eight
      // under the folder.
      assertTrue(device.describeTree().contains("\n      Folder (Library.Core.Folder)"));
      // add a calendar: the controller gives it the empty schedule of its type, for its calendar view
      item(add, "Calendar").getCommand().invoke();
      assertTrue(DeviceFixture.waitFor(() -> component(ext, "Calendar") != null && component(ext, "Calendar").get("NanoCalendar") != null));

      // cut a variable and paste it into the folder: moved on the controller
      BNanoBaseComponent folder = component(ext, "Folder");
      item(menu(tree, component(ext, "Pump")), "cut").getCommand().invoke();
      item(menu(tree, folder), "paste").getCommand().invoke();
      assertTrue(device.describeTree().contains("\n        Pump (Library.Core.BooleanVariable)"));
      // cut again and pasted where it is: refused
      item(menu(tree, component(ext, "Pump")), "cut").getCommand().invoke();
      List<String> errors = new ArrayList<>();
      // This answer records the error dialog's title instead of pressing a button, so the refusal
      // can be asserted.
      BDialog.addHeadlessAnswer(dialog -> errors.add(dialog.getTitle()));
      item(menu(tree, folder), "paste").getCommand().invoke();
      assertEquals(List.of("Paste"), errors);
      // The list is reused for the port's error below, so it is cleared.
      errors.clear();

      // reorder: the pad lists the application's components; the reordered list keeps the
      // application's other dynamic properties in front. The pad's first row, Temperature, moved
      // down below Setpoint: in the station and on the controller
      BDialog.addHeadlessAnswer(dialog -> { dialog.pressButton("Down"); dialog.pressButton("OK"); });
      item(menu(tree, heating), "reorder").getCommand().invoke();
      Property[] order = heating.getDynamicPropertiesArray();
      // The last dynamic property is a controller component, so the application's other dynamic
      // properties stay in front of the reordered ones.
      assertTrue(order[order.length - 1].getType().is(BNanoBaseComponent.TYPE));
      List<Property> properties = Arrays.asList(order);
      assertTrue(properties.indexOf(heating.getProperty("Setpoint")) < properties.indexOf(heating.getProperty("Temperature")));
      String controller = device.describeTree();
      // The same order must hold on the controller, compared by position in describeTree.
      assertTrue(controller.indexOf("\n      Setpoint (") < controller.indexOf("\n      Temperature ("));

      // an action of the controller's component
      BMenu actions = ((BSubMenuItem)menu(tree, component(ext, "Temperature")).getItem("actions")).getMenu();
      item(actions, "Reset").getCommand().invoke();
      assertTrue(DeviceFixture.waitFor(() -> device.getInvocations().contains("Temperature.Reset(null)")));

      // the iFNet port: confirmed, a port out of range is refused and asked again, then set
      BComponent iFnet = component(ext, "iFnet");
      // The answers serve the dialogs in the order they open: the confirmation, the out-of-range
      // 70000, the error whose title is recorded, the retyped 9000, then the final OK.
      BDialog.addHeadlessAnswer("Yes");
      BDialog.addHeadlessAnswer(dialog -> type(dialog, "70000"));
      BDialog.addHeadlessAnswer(dialog -> errors.add(dialog.getTitle()));
      BDialog.addHeadlessAnswer(dialog -> type(dialog, "9000"));
      BDialog.addHeadlessAnswer("OK");
      BMenu iFnetActions = ((BSubMenuItem)menu(tree, iFnet).getItem("actions")).getMenu();
      item(iFnetActions, "SetIfnetPort").getCommand().invoke();
      assertEquals(List.of("Error"), errors);
      // The port reaches the controller as a double.
      assertTrue(device.getInvocations().contains("iFnet.SetIfnetPort(9000.0)"));
      assertEquals(9000.0, ((Number)device.getValue("iFnet", "port")).doubleValue());

      // help: the application's guide; the folder's type names its own help document
      item(((BSubMenuItem)menu(tree, heating).getItem("views")).getMenu(), "helpGuide").getCommand().invoke();
      assertEquals("module://nE2Link/doc/NanoApplication.html", String.valueOf(shell.getActiveOrd()));
      item(((BSubMenuItem)menu(tree, folder).getItem("views")).getMenu(), "helpGuide").getCommand().invoke();
      // The folder's help comes from its type, not from the module's documents like the
      // application's guide.
      assertEquals("https://www.example.com/nano/help/folder.html", String.valueOf(shell.getActiveOrd()));
    }
  }

  private static BNanoBaseComponent component(BNe2DeviceExt ext, String nanoName)
  {
    return (BNanoBaseComponent)ext.doGetNanoComponentByName(BString.make(nanoName));
  }

  /** The menu the module's agent makes for the component selected in the nav tree. */
  private static BMenu menu(BNavTree tree, BComponent component)
  {
    // The node is selected in the tree before the menu is made for the component.
    tree.setSelectedNode(tree.getModel().lookup(component.getNavOrd()));
    return NavMenuUtil.makeMenu(tree, component);
  }

  private static BMenuItem item(BMenu menu, String name)
  {
    // Gives null when the menu has no item of that name, as for "cut" on an application.
    return (BMenuItem)menu.getItem(name);
  }

  private static List<String> names(BMenu menu)
  {
    List<String> names = new ArrayList<>();
    // Names in the menu's own order.
    Arrays.stream(menu.getMenuItems()).forEach(item -> names.add(item.getName()));
    return names;
  }

  /** Types the text into the dialog's field and presses OK. */
  private static void type(BDialog dialog, String text)
  {
    Widgets.field(dialog).setText(text);
    dialog.pressButton("OK");
  }
}
