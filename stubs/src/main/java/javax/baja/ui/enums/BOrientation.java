// Stand-in for the host framework's javax.baja.ui.enums.BOrientation (the host is not part of this repository).
package javax.baja.ui.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** The direction in which a pane arranges its children. */
public final class BOrientation
  extends BFrozenEnum
{
  private BOrientation(int ordinal)
  {
    super(ordinal);
  }

  @Override
  public Type getType() { return TYPE; }

  public static final int HORIZONTAL = 0;
  public static final int VERTICAL = 1;

  public static final BOrientation horizontal = new BOrientation(HORIZONTAL);
  public static final BOrientation vertical = new BOrientation(VERTICAL);

  public static final BOrientation DEFAULT = horizontal;

  public static final Type TYPE = Sys.loadType(BOrientation.class);
}
