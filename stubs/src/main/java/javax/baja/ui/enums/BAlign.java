// Stand-in for the host framework's javax.baja.ui.enums.BAlign (the host is not part of this repository).
package javax.baja.ui.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** Where one thing is placed against another. */
public final class BAlign
  extends BFrozenEnum
{
  private BAlign(int ordinal)
  {
    super(ordinal);
  }

  @Override
  public Type getType() { return TYPE; }

  public static final int LEFT = 0;
  public static final int TOP = 1;
  public static final int BOTTOM = 2;

  public static final BAlign left = new BAlign(LEFT);
  public static final BAlign top = new BAlign(TOP);
  public static final BAlign bottom = new BAlign(BOTTOM);

  public static final BAlign DEFAULT = top;

  public static final Type TYPE = Sys.loadType(BAlign.class);
}
