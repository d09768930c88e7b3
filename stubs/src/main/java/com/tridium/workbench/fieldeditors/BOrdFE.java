// Stand-in for the host framework's com.tridium.workbench.fieldeditors.BOrdFE (the host is not part of this repository).
package com.tridium.workbench.fieldeditors;

import javax.baja.naming.BOrd;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** Edits an ord as text; it may offer a button that hyperlinks to the ord. */
public class BOrdFE
  extends BStringFE
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOrdFE.class);

  /** Shows or hides the button that hyperlinks to the ord. */
  public void allowLinkButton(boolean allow)
  {
    linkButtonAllowed = allow;
  }

  public boolean isLinkButtonAllowed()
  {
    return linkButtonAllowed;
  }

  /** Shows the ord's text. */
  @Override
  protected void doLoadValue(BObject value, Context cx)
  {
    textField.setText(value == null ? "" : value.toString());
  }

  @Override
  protected BObject doSaveValue(BObject value, Context cx)
    throws Exception
  {
    return BOrd.make(textField.getText());
  }

  private boolean linkButtonAllowed = true;
}
