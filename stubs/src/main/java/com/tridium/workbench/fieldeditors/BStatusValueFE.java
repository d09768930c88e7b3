// Stand-in for the host framework's com.tridium.workbench.fieldeditors.BStatusValueFE (the host is not part of this repository).
package com.tridium.workbench.fieldeditors;

import javax.baja.status.BStatus;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BCheckBox;
import javax.baja.ui.BLabel;
import javax.baja.ui.pane.BGridPane;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/**
 * Edits a status value: a field editor for its value and a "null" check box for its status. The
 * summary label shows the loaded value's text.
 */
public class BStatusValueFE
  extends BWbFieldEditor
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStatusValueFE.class);

  public BStatusValueFE()
  {
    BGridPane content = new BGridPane(1);
    content.add("summary", summary);
    content.add("edit", editPane);
    setContent(content);
  }

  @Override
  protected void doSetReadonly(boolean readonly)
  {
    isNull.setEnabled(!readonly);
    if (valueEditor != null) valueEditor.setReadonly(readonly);
  }

  @Override
  protected void doLoadValue(BObject value, Context cx)
    throws Exception
  {
    BStatusValue statusValue = (BStatusValue)value;
    if (valueEditor == null)
    {
      valueEditor = BWbFieldEditor.makeFor(statusValue.getValueValue(), cx);
      linkTo(valueEditor, BWbFieldEditor.pluginModified, setModified);
      linkTo(isNull, BCheckBox.selected, setModified);
      editPane.add("null", isNull);
      editPane.add("editor", valueEditor);
    }
    valueEditor.loadValue(statusValue.getValueValue(), cx);
    isNull.setSelected(statusValue.getStatus().isNull());
    summary.setText(statusValue.toString(cx));
  }

  /** Saves into a copy of the loaded status value: the edited value and ok or null status. */
  @Override
  protected BObject doSaveValue(BObject value, Context cx)
    throws Exception
  {
    BStatusValue statusValue = (BStatusValue)((BStatusValue)value).newCopy();
    statusValue.set(statusValue.getValueProperty(), (BValue)valueEditor.saveValue(cx), null);
    statusValue.set(BStatusValue.status, isNull.isSelected() ? BStatus.nullStatus : BStatus.ok, null);
    return statusValue;
  }

  protected final BCheckBox isNull = new BCheckBox("null");
  protected final BLabel summary = new BLabel("");
  protected final BGridPane editPane = new BGridPane(2);
  protected BWbFieldEditor valueEditor;
}
