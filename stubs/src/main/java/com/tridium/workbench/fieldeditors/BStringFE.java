// Stand-in for the host framework's com.tridium.workbench.fieldeditors.BStringFE (the host is not part of this repository).
package com.tridium.workbench.fieldeditors;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BTextField;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/**
 * Edits a string, or any simple value through its encoded text, in a text field. Saving decodes
 * the text back into a value of the loaded value's type.
 */
public class BStringFE
  extends BWbFieldEditor
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStringFE.class);

  public BStringFE()
  {
    linkTo(textField, BTextField.textModified, setModified);
    setContent(textField);
  }

  @Override
  protected void doSetReadonly(boolean readonly)
  {
    textField.setEditable(!readonly);
  }

  @Override
  protected void doLoadValue(BObject value, Context cx)
    throws Exception
  {
    if (value instanceof BString) textField.setText(((BString)value).getString());
    else if (value instanceof BSimple) textField.setText(((BSimple)value).encodeToString());
    else textField.setText(value == null ? "" : value.toString());
  }

  @Override
  protected BObject doSaveValue(BObject value, Context cx)
    throws Exception
  {
    String text = textField.getText();
    if (value instanceof BSimple && !(value instanceof BString))
      return ((BSimple)value).decodeFromString(text);
    return BString.make(text);
  }

  protected final BTextField textField = new BTextField();
}
