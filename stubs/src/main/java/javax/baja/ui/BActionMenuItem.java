// Stand-in for the host framework's javax.baja.ui.BActionMenuItem (the host is not part of this repository).
package javax.baja.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** The menu item a menu makes for a command. */
public class BActionMenuItem
  extends BMenuItem
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BActionMenuItem.class);

  public BActionMenuItem()
  {
  }

  public BActionMenuItem(Command command)
  {
    super(command);
  }
}
