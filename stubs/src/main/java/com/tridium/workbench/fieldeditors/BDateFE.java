// Stand-in for the host framework's com.tridium.workbench.fieldeditors.BDateFE (the host is not part of this repository).
package com.tridium.workbench.fieldeditors;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** Edits the date of an absolute time; it saves the time it was loaded with, or the one set. */
public class BDateFE
  extends BStringFE
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDateFE.class);

  @Override
  protected BObject doSaveValue(BObject value, Context cx)
    throws Exception
  {
    String text = textField.getText();
    if (text.isEmpty()) return value == null ? BAbsTime.DEFAULT : value;
    return BAbsTime.DEFAULT.decodeFromString(text);
  }
}
