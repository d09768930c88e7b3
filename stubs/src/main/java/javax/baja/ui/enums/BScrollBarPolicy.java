// Stand-in for the host framework's javax.baja.ui.enums.BScrollBarPolicy (the host is not part of this repository).
package javax.baja.ui.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** When a scroll bar is shown. */
public final class BScrollBarPolicy
  extends BFrozenEnum
{
  private BScrollBarPolicy(int ordinal)
  {
    super(ordinal);
  }

  @Override
  public Type getType() { return TYPE; }

  public static final int AS_NEEDED = 0;
  public static final int NEVER = 1;

  public static final BScrollBarPolicy asNeeded = new BScrollBarPolicy(AS_NEEDED);
  public static final BScrollBarPolicy never = new BScrollBarPolicy(NEVER);

  public static final BScrollBarPolicy DEFAULT = asNeeded;

  public static final Type TYPE = Sys.loadType(BScrollBarPolicy.class);
}
