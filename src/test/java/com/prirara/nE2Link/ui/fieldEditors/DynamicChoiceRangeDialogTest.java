package com.prirara.nE2Link.ui.fieldEditors;

import static com.prirara.nE2Link.ui.fieldEditors.Widgets.component;
import static com.prirara.nE2Link.ui.fieldEditors.Widgets.field;
import static com.prirara.nE2Link.ui.fieldEditors.Widgets.find;
import static com.prirara.nE2Link.ui.fieldEditors.Widgets.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.DeviceFixture;
import com.prirara.stubs.device.DeviceApplication;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.Context;
import javax.baja.ui.BDialog;
import javax.baja.ui.event.BWidgetEvent;

import com.tridium.workbench.propsheet.BPropertySheet;

import org.junit.jupiter.api.Test;

/** The labels of a controller's choice: the range field editor and its dialog. */
class DynamicChoiceRangeDialogTest
{
  @Test
  void aLabelRenamedInTheDialogIsSavedDuplicateNamesAreRefused()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      BNe2DeviceExt ext = fixture.connect("nano");
      DeviceApplication device = fixture.device.getApplication();
      BPropertySheet sheet = new BPropertySheet();
      sheet.loadValue(component(ext, "Mode"), Context.NULL);
      BDynamicChoiceRangeFE labels = find(sheet, BDynamicChoiceRangeFE.class).get(0);
      // The keys are the controller's choice numbers, shown as doubles.
      assertEquals("{1.0=Off,2.0=Eco,3.0=Comfort}", field(labels).getText());

      // a display name twice: OK goes off, so only Cancel closes the dialog and nothing changes
      List<Boolean> okEnabled = new ArrayList<>();
      // Row 1 ("Eco") renamed "Off" duplicates row 0's name.
      BDialog.addHeadlessAnswer(dialog -> okEnabled.add(rename((BDynamicChoiceRangeDialog)dialog, 1, "Off")));
      labels.getEditButton().press();
      assertEquals(List.of(false), okEnabled);
      // After Cancel the editor is not modified, so saving the sheet would send nothing for it.
      assertFalse(labels.isModified());

      // the second label renamed: saved to the controller's labels of the component
      BDialog.addHeadlessAnswer(dialog -> okEnabled.add(rename((BDynamicChoiceRangeDialog)dialog, 1, "Standby")));
      labels.getEditButton().press();
      assertEquals(List.of(false, true), okEnabled);
      assertEquals("{1.0=Off,2.0=Standby,3.0=Comfort}", field(labels).getText());
      // the dialog opened again and cancelled: the rename is still the one saved
      BDialog.addHeadlessAnswer(dialog -> ((BDynamicChoiceRangeDialog)dialog).btnCancel.press());
      labels.getEditButton().press();
      // The labels reach the controller through the sheet's save, so the wait comes after it.
      sheet.saveValue();
      assertTrue(DeviceFixture.waitFor(() -> device.describeTree().contains("labels labels [1.0=Off, 2.0=Standby, 3.0=Comfort]")));
    }
  }

  /** Selects the label's row, types the name; true if OK can be pressed, which it then is. */
  private static boolean rename(BDynamicChoiceRangeDialog dialog, int row, String name)
  {
    // Rows count from 0, so row 1 is the second label.
    dialog.table.getSelection().select(row);
    type(dialog.tboxDisplayName, name);
    // enter
    dialog.tboxDisplayName.fireActionPerformed(new BWidgetEvent(BWidgetEvent.ACTION_PERFORMED, dialog.tboxDisplayName));
    // Pressing OK only while it is enabled reports the duplicate check. Cancel otherwise closes
    // the dialog so the button press that opened it returns.
    if (dialog.btnOk.isEnabled())
    {
      dialog.btnOk.press();
      return true;
    }
    dialog.btnCancel.press();
    return false;
  }
}
