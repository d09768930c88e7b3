package com.prirara.nE2Link.ui.wiresheet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prirara.nE2Link.DeviceFixture;
import com.prirara.stubs.device.DeviceApplication;
import com.tridium.wiresheet.Glyph;
import com.tridium.wiresheet.StdComponentGlyph;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.baja.sys.BComponent;
import javax.baja.workbench.BWbShell;

import org.junit.jupiter.api.Test;

class WireSheetTest
{
  @Test
  void componentsCopiedAndDeletedOnTheWireSheetReachTheController()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      fixture.connect("nano");
      DeviceApplication controller = fixture.device.getApplication();
      BComponent applications = (BComponent)fixture.ext.get("Root").asComponent().get("Applications");
      BWireSheet heating = open((BComponent)applications.get("Heating"));
      assertEquals("[Temperature, Setpoint, Pump, Mode, Occupancy, Holidays, FlowTemperature, PumpCommand]", glyphs(heating, false));

      // a copy of two components is pasted next to them
      select(heating, "Temperature", "Setpoint");
      heating.invokeCommand(BWireSheet.COPY);
      heating.invokeCommand(BWireSheet.PASTE);
      assertTrue(DeviceFixture.waitFor(() -> has(controller, "Heating/Temperature1") && has(controller, "Heating/Setpoint1")));
      assertTrue(glyphs(heating, false).endsWith("PumpCommand, Temperature1, Setpoint1]"));

      // the copies are deleted
      select(heating, "Temperature1", "Setpoint1");
      heating.invokeCommand(BWireSheet.DELETE);
      assertTrue(DeviceFixture.waitFor(() -> !has(controller, "Heating/Temperature1") && !has(controller, "Heating/Setpoint1")));
      assertTrue(glyphs(heating, false).endsWith("PumpCommand]"));

      // a cut component pasted back where it is is refused
      select(heating, "Pump");
      heating.invokeCommand(BWireSheet.CUT);
      // Pasting a cut component back into its own container throws, and the controller still has
      // Pump, so the cut alone removed nothing there.
      Exception refused = assertThrows(RuntimeException.class, () -> heating.invokeCommand(BWireSheet.PASTE));
      assertEquals("Pump cannot be pasted into the same place.", refused.getMessage());
      assertTrue(has(controller, "Heating/Pump"));
    }
  }

  /**
   * Puts the new sheet in a shell as its active view, then loads the container into it.
   */
  private static BWireSheet open(BComponent container)
  {
    BWireSheet sheet = new BWireSheet();
    new BWbShell().setActiveView(sheet);
    sheet.loadValue(container);
    return sheet;
  }

  /** The names of the components on the sheet, or of the selected ones only. */
  private static String glyphs(BWireSheet sheet, boolean selectedOnly)
  {
    List<String> names = new ArrayList<>();
    // Each glyph in the component layer is cast to StdComponentGlyph, so a glyph of another kind
    // there would throw; names keep the layer's order.
    for (Glyph glyph : sheet.getWireSheetPane().getCanvas().getRootGlyph().componentLayer.getChildGlyphs())
      if (!selectedOnly || glyph.isSelected()) names.add(((StdComponentGlyph)glyph).component.getName());
    return names.toString();
  }

  /** Selects the glyphs of the named components, as the user's clicks do. */
  private static void select(BWireSheet sheet, String... names)
  {
    // Every glyph's selection is set, so components that are not named are deselected and the
    // earlier selection is replaced rather than extended.
    for (Glyph glyph : sheet.getWireSheetPane().getCanvas().getRootGlyph().componentLayer.getChildGlyphs())
      glyph.setSelected(Arrays.asList(names).contains(((StdComponentGlyph)glyph).component.getName()));
  }

  /** Whether the controller has an object with a value at the path below Root/Applications. */
  private static boolean has(DeviceApplication controller, String path)
  {
    try
    {
      // getValue throws IllegalArgumentException both for an unknown path and for an object with
      // no value slot, so either case reads as absent.
      controller.getValue("Root/Applications/" + path, "value");
      return true;
    }
    catch (IllegalArgumentException e)
    {
      return false;
    }
  }
}
