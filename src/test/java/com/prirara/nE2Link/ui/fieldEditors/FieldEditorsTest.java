package com.prirara.nE2Link.ui.fieldEditors;

import static com.prirara.nE2Link.ui.fieldEditors.Widgets.component;
import static com.prirara.nE2Link.ui.fieldEditors.Widgets.editor;
import static com.prirara.nE2Link.ui.fieldEditors.Widgets.field;
import static com.prirara.nE2Link.ui.fieldEditors.Widgets.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.DeviceFixture;
import com.prirara.nE2Link.datatypes.BUInt64;
import com.prirara.nE2Link.tagging.dict.BNe2SimpleTagInfo;
import com.prirara.stubs.device.DeviceApplication;

import javax.baja.naming.BOrd;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.ui.BTextField;
import javax.baja.workbench.CannotSaveException;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

import org.junit.jupiter.api.Test;

/** The module's field editors on the values of a connected controller's components. */
class FieldEditorsTest
{
  @Test
  void valueEditorsOfTheControllersComponents()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      BNe2DeviceExt ext = fixture.connect("nano");
      DeviceApplication device = fixture.device.getApplication();

      // a numeric value: the editor its facets name, written to the controller; a text that is no
      // number is not saved
      BWbFieldEditor value = editor(component(ext, "Setpoint"), "value");
      assertInstanceOf(BNanoStatusValueFE.class, value);
      field(value).setText("23.5");
      value.saveValue();
      // The write is asynchronous, so the controller's value is polled.
      assertTrue(DeviceFixture.waitFor(() -> Double.valueOf(23.5).equals(device.getValue("Setpoint", "value"))));
      field(value).setText("warm");
      // Any exception is accepted here, and the controller keeps 23.5.
      assertThrows(Exception.class, value::saveValue);
      assertEquals(23.5, device.getValue("Setpoint", "value"));

      // a choice: picked by its name; a name the labels do not have is no number either: refused
      BWbFieldEditor mode = editor(component(ext, "Mode"), "value");
      BDynamicChoiceFE choice = find(mode, BDynamicChoiceFE.class).get(0);
      choice.getFEWidget().setText("Comfort");
      mode.saveValue();
      // "Comfort" is label 3.0 in the range, so the controller gets the number 3.
      assertTrue(DeviceFixture.waitFor(() -> Double.valueOf(3).equals(device.getValue("Mode", "value"))));
      choice.getFEWidget().setText("Boost");
      // A name the labels lack throws rather than saving a null value.
      assertThrows(RuntimeException.class, mode::saveValue);
      assertEquals(3.0, device.getValue("Mode", "value"));

      // a BACnet custom point's object type: one of the names the module's list file gives; a name
      // in no entry makes the value null
      BWbFieldEditor objectType = editor(component(ext, "ZoneSetpoint"), "objectType");
      assertInstanceOf(BNumericJsonListFE.class, objectType);
      assertEquals("Analog Value (2)", field(objectType).getText());
      // Text field 1 takes the chosen name, while field 0 shows the current one.
      find(objectType, BTextField.class).get(1).setText("Analog Input (0)");
      objectType.saveValue();
      assertTrue(DeviceFixture.waitFor(() -> Double.valueOf(0).equals(device.getValue("ZoneSetpoint", "objectType"))));
      // Without the "(n)" suffix the name matches no entry. This gives a null status instead of an
      // exception, unlike the choice above.
      find(objectType, BTextField.class).get(1).setText("Binary Input");
      BStatusNumeric saved = (BStatusNumeric)objectType.saveValue();
      assertTrue(saved.getStatus().isNull());

      // a big integer: read as hexadecimal after an "x" prefix, checked against the type's range
      BWbFieldEditor persistentId = editor(component(ext, "Setpoint"), "persistentId");
      assertInstanceOf(BBigIntegerFE.class, persistentId);
      assertEquals("1015", field(persistentId).getText());
      // With the "x" prefix the digits are hexadecimal: 0x1016 is 4096 + 16 + 6 = 4118.
      field(persistentId).setText("0x1016");
      assertEquals(BUInt64.make("4118"), persistentId.saveValue());
      // -1 is below the type's range and is refused with CannotSaveException, as is a text that is
      // no number.
      field(persistentId).setText("-1");
      assertThrows(CannotSaveException.class, persistentId::saveValue);
      field(persistentId).setText("ten");
      assertThrows(CannotSaveException.class, persistentId::saveValue);

      // a tag's link: no link button while it links nowhere
      BNe2SimpleTagInfo tagInfo = new BNe2SimpleTagInfo();
      // The slot's facets decide which editor class makeFor returns.
      BWbFieldEditor wikipedia = BWbFieldEditor.makeFor(tagInfo.getWikipedia(),
        new BasicContext(Context.NULL, tagInfo.getSlotFacets(BNe2SimpleTagInfo.wikipedia)));
      assertInstanceOf(BHyperlinkOrdFE.class, wikipedia);
      wikipedia.loadValue(tagInfo.getWikipedia());
      assertFalse(((BHyperlinkOrdFE)wikipedia).isLinkButtonAllowed());
      field(wikipedia).setText("https://en.wikipedia.org/wiki/Thermostat");
      assertEquals(BOrd.make("https://en.wikipedia.org/wiki/Thermostat"), wikipedia.saveValue());
    }
  }
}
