/*
 * Edits the mirrored application through the device extension with a user context, then checks the
 * controller's tree text. The test covers adding from the library, renaming, reordering, linking,
 * extensions, moving, deleting and the display mode. Each step builds on the state the previous
 * one left, so the order of the steps matters.
 */
package com.prirara.nE2Link;

import static com.prirara.nE2Link.DeviceFixture.component;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prirara.nE2Link.actions.BDisplayModeEnum;
import com.prirara.nE2Link.actions.BNanoComponentsMoveArg;
import com.prirara.nE2Link.parser.binary.BResponseCode;
import com.prirara.stubs.device.DeviceApplication;

import javax.baja.sys.BComponent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BString;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.LocalizableRuntimeException;
import javax.baja.sys.Property;

import org.junit.jupiter.api.Test;

/** Editing the controller's application from the mirror: each change is made in both. */
class ApplicationEditTest
{
  /** The context of a user's edit; changes made without one are the module's own. */
  private static final Context USER = new BasicContext();

  @Test
  void componentsLinksAndExtensionsChangeInTheControllerAndTheMirror()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      BNe2DeviceExt ext = fixture.connect("nano");
      DeviceApplication controller = fixture.device.getApplication();
      BLibraries libraries = ext.getLibraries();
      BNanoBaseComponent applications = component(ext, "Applications");
      BNanoBaseComponent heating = component(ext, "Applications", "Heating");

      // pasted from the library: an application and, in one go, two variables
      applications.add("Cooling", libraries.getComponentByTypeName(BString.make("Library.Core.Application")).newCopy(true), USER);
      heating.add("Flow", libraries.getComponentByTypeName(BString.make("Library.Core.NumericVariable")).newCopy(true), USER);
      heating.add("Return", libraries.getComponentByTypeName(BString.make("Library.Core.NumericVariable")).newCopy(true), USER);
      BNanoBaseComponent cooling = (BNanoBaseComponent)applications.get("Cooling");
      BNanoBaseComponent flow = (BNanoBaseComponent)heating.get("Flow");
      BNanoBaseComponent ret = (BNanoBaseComponent)heating.get("Return");
      // The test treats -1 as an index that the controller has not assigned yet, so it polls until
      // all three have one.
      assertTrue(DeviceFixture.waitFor(() -> cooling.getGlobalIndex() != -1 && flow.getGlobalIndex() != -1 && ret.getGlobalIndex() != -1));
      // Each line of the controller's tree gives the name, the type and the "#" global index.
      assertTrue(tree(controller).contains("Cooling (Library.Core.Application) #" + cooling.getGlobalIndex()));
      assertTrue(tree(controller).contains("Flow (Library.Core.NumericVariable) #" + flow.getGlobalIndex()));

      // renamed; a name a sibling has is refused by the controller and kept out of the mirror
      heating.rename(flow.getPropertyInParent(), "Supply", USER);
      assertEquals("Supply", flow.getName());
      assertTrue(tree(controller).contains("Supply (Library.Core.NumericVariable)"));
      // Heating already has a child named Setpoint (used below), so the controller refuses, the
      // call throws and the mirror keeps the old name.
      assertThrows(LocalizableRuntimeException.class, () -> heating.rename(ret.getPropertyInParent(), "Setpoint", USER));
      assertEquals("Return", ret.getName());

      // reordered: the named children first
      heating.reorder(new Property[] { ret.getPropertyInParent(), flow.getPropertyInParent() }, USER);
      assertTrue(heating.getChildComponents()[0] == ret);
      assertTrue(tree(controller).indexOf("Return (") < tree(controller).indexOf("Supply ("));
      assertTrue(tree(controller).indexOf("Supply (") < tree(controller).indexOf("Temperature ("));

      // linked and unlinked
      BNanoBaseComponent setpoint = component(ext, "Applications", "Heating", "Setpoint");
      // The link runs from Return's value slot to Setpoint's in slot, and the controller lists it
      // under the target as "<- Return.value to in".
      Property link = setpoint.add("link?", setpoint.makeLink(ret, ret.getSlot("value"), setpoint.getSlot("in"), USER), USER);
      assertTrue(DeviceFixture.waitFor(() -> tree(controller).contains("<- Return.value to in")));
      // The unlink is checked at once, without waitFor.
      setpoint.remove(link, USER);
      assertFalse(tree(controller).contains("<- Return.value to in"));

      // an extension added from the valid ones and removed again
      BDynamicEnum alarm = (BDynamicEnum)ret.getActionParameterDefault(BNanoBaseComponent.addExtension);
      // The default choice is the first valid extension, whose tag is its type name with each dot
      // escaped as $2e.
      assertEquals("Library$2eCore$2eAlarm", alarm.getTag());
      ret.addExtension(alarm);
      // The extension's slots show up on the component only after the controller has added it.
      assertTrue(DeviceFixture.waitFor(() -> ret.get("e0_highLimit") != null));
      assertTrue(tree(controller).contains("Return (Library.Core.NumericVariable) #" + ret.getGlobalIndex() + " +Library.Core.Alarm"));
      // The default choice of removeExtension names the extension just added.
      ret.removeExtension((BDynamicEnum)ret.getActionParameterDefault(BNanoBaseComponent.removeExtension));
      assertNull(ret.get("e0_highLimit"));
      // Without the extension the component's line goes on with " [" instead of
      // "+Library.Core.Alarm".
      assertTrue(tree(controller).contains("Return (Library.Core.NumericVariable) #" + ret.getGlobalIndex() + " ["));

      // both variables moved into the other application
      BNanoComponentsMoveArg move = new BNanoComponentsMoveArg(cooling.getGlobalIndex());
      move.addComponent(flow.getSlotPathOrd());
      move.addComponent(ret.getSlotPathOrd());
      assertEquals(BResponseCode.ok, ext.syncNanoComponentsMoveRequest(move).getResponseCode());
      assertTrue(cooling.get("Supply") == flow && cooling.get("Return") == ret && heating.get("Return") == null);
      String moved = tree(controller);
      // In the controller's tree the moved components now come after Cooling, and Cooling comes
      // after Heating.
      assertTrue(moved.indexOf("Cooling (") < moved.indexOf("Supply (") && moved.indexOf("Heating (") < moved.indexOf("Cooling ("));

      // deleted with what it holds
      applications.remove(cooling.getPropertyInParent(), USER);
      assertNull(applications.get("Cooling"));
      assertFalse(tree(controller).contains("Cooling (") || tree(controller).contains("Supply ("));

      // the display mode shows or hides the slots that are not the controller's
      ext.selectDisplayMode(BDisplayModeEnum.Developer);
      assertTrue(DeviceFixture.waitFor(() -> ext.getCurrentDisplayMode() == BDisplayModeEnum.Developer));
      assertEquals(0, ext.getFlags(BNe2DeviceExt.config) & Flags.HIDDEN);
      assertEquals(0, heating.getFlags(BNanoBaseComponent.globalIndex) & Flags.HIDDEN);
      ext.selectDisplayMode(BDisplayModeEnum.Standard);
      assertTrue(DeviceFixture.waitFor(() -> ext.getCurrentDisplayMode() == BDisplayModeEnum.Standard));
      assertEquals(Flags.HIDDEN, heating.getFlags(BNanoBaseComponent.globalIndex) & Flags.HIDDEN);
      assertEquals(BDisplayModeEnum.Standard, heating.getCurrentDisplayMode());
    }
  }

  /**
   * The controller's application as text, which the asserts search for names, types, indices and
   * links.
   */
  private static String tree(DeviceApplication controller)
  {
    return controller.describeTree();
  }
}
