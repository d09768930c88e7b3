// Stand-in for the host framework's javax.baja.ui.BMenuItem (the host is not part of this repository).
package javax.baja.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.menu.BIMenuItem;

/** A menu entry that runs a command when pressed. */
public class BMenuItem
  extends BAbstractButton
  implements BIMenuItem
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BMenuItem.class);

  public BMenuItem()
  {
  }

  public BMenuItem(Command command)
  {
    setCommand(command);
  }

  /** Shows the command with its label and icon. */
  public void setCommand(Command command)
  {
    setCommand(command, true, true);
  }
}
