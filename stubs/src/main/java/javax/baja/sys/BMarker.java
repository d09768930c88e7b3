// Stand-in for the host framework's javax.baja.sys.BMarker (the host is not part of this repository).
package javax.baja.sys;

import javax.baja.data.BIDataValue;

/** The value of a marker tag: it carries no content. */
public final class BMarker extends BSimple
  implements BIDataValue
{
  public static final BMarker MARKER = new BMarker();
  public static final BMarker DEFAULT = MARKER;

  private BMarker() {}

  @Override
  public String encodeToString() { return "M"; }

  @Override
  public BObject decodeFromString(String s) { return MARKER; }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BMarker.class);
}
