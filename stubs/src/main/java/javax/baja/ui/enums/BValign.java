// Stand-in for the host framework's javax.baja.ui.enums.BValign (the host is not part of this repository).
package javax.baja.ui.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** Vertical alignment. */
public final class BValign
  extends BFrozenEnum
{
  private BValign(int ordinal)
  {
    super(ordinal);
  }

  @Override
  public Type getType() { return TYPE; }

  public static final int TOP = 0;
  public static final int CENTER = 1;
  public static final int FILL = 2;

  public static final BValign top = new BValign(TOP);
  public static final BValign center = new BValign(CENTER);
  public static final BValign fill = new BValign(FILL);

  public static final BValign DEFAULT = top;

  public static final Type TYPE = Sys.loadType(BValign.class);
}
