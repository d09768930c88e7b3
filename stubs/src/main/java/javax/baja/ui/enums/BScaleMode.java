// Stand-in for the host framework's javax.baja.ui.enums.BScaleMode (the host is not part of this repository).
package javax.baja.ui.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** How an image is scaled to its area. */
public final class BScaleMode
  extends BFrozenEnum
{
  private BScaleMode(int ordinal)
  {
    super(ordinal);
  }

  @Override
  public Type getType() { return TYPE; }

  /**
   * This stub has only fitRatio; the host framework's BScaleMode has more modes.
   */
  public static final int FIT_RATIO = 0;

  public static final BScaleMode fitRatio = new BScaleMode(FIT_RATIO);

  public static final BScaleMode DEFAULT = fitRatio;

  public static final Type TYPE = Sys.loadType(BScaleMode.class);
}
