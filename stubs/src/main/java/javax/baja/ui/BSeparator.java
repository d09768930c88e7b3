// Stand-in for the host framework's javax.baja.ui.BSeparator (the host is not part of this repository).
package javax.baja.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.enums.BOrientation;

/** A line between widgets or menu items. */
public class BSeparator
  extends BWidget
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSeparator.class);

  public BSeparator()
  {
  }

  public BSeparator(BOrientation orientation)
  {
    this.orientation = orientation;
  }

  private BOrientation orientation = BOrientation.horizontal;
}
