// Stand-in for the host framework's com.tridium.schedule.ui.BTimeWidget (the host is not part of this repository).
package com.tridium.schedule.ui;

import javax.baja.sys.BObject;
import javax.baja.sys.BTime;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BTextField;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/** Edits a time of day as its text in a text field (child "time"). */
public class BTimeWidget
  extends BWbFieldEditor
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTimeWidget.class);

  public BTimeWidget()
  {
    BTextField field = new BTextField();
    linkTo(field, BTextField.textModified, setModified);
    setContent(field);
  }

  @Override
  protected void doSetReadonly(boolean readonly)
  {
    ((BTextField)getContent()).setEditable(!readonly);
  }

  @Override
  protected void doLoadValue(BObject value, Context cx)
    throws Exception
  {
    ((BTextField)getContent()).setText(((BTime)value).encodeToString());
  }

  @Override
  protected BObject doSaveValue(BObject value, Context cx)
    throws Exception
  {
    return BTime.DEFAULT.decodeFromString(((BTextField)getContent()).getText().trim());
  }
}
