// Stand-in for the host framework's javax.baja.ui.enums.BHalign (the host is not part of this repository).
package javax.baja.ui.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** Horizontal alignment. */
public final class BHalign
  extends BFrozenEnum
{
  private BHalign(int ordinal)
  {
    super(ordinal);
  }

  @Override
  public Type getType() { return TYPE; }

  public static final int LEFT = 0;
  public static final int CENTER = 1;
  public static final int RIGHT = 2;
  public static final int FILL = 3;
  public static final int CENTER_ORDINAL = CENTER;
  public static final int RIGHT_ORDINAL = RIGHT;

  public static final BHalign left = new BHalign(LEFT);
  public static final BHalign center = new BHalign(CENTER);
  public static final BHalign right = new BHalign(RIGHT);
  public static final BHalign fill = new BHalign(FILL);

  public static final BHalign DEFAULT = left;

  public static final Type TYPE = Sys.loadType(BHalign.class);
}
