// Stand-in for the host framework's javax.baja.ui.BNullWidget (the host is not part of this repository).
package javax.baja.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** An empty widget that holds a place. */
public class BNullWidget
  extends BWidget
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNullWidget.class);
}
