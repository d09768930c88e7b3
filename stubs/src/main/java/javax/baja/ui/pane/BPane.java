// Stand-in for the host framework's javax.baja.ui.pane.BPane (the host is not part of this repository).
package javax.baja.ui.pane;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

/** A widget whose job is to hold and place other widgets. */
public class BPane
  extends BWidget
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPane.class);
}
