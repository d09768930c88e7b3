// Stand-in for the host framework's javax.baja.sys.BIcon (the host is not part of this repository).
package javax.baja.sys;

import javax.baja.naming.BOrd;

/** An icon named by the ord of its image file. */
public final class BIcon extends BSimple
{
  public static final BIcon DEFAULT = new BIcon("");

  /** An icon from an image ord, e.g. "module://nE2Link/rc/icons/x.png". */
  public static BIcon make(String imageOrd) { return new BIcon(imageOrd); }

  public static BIcon make(BOrd imageOrd) { return new BIcon(imageOrd.toString()); }

  /** One of the host's standard 16 pixel icons, by file name. */
  public static BIcon std(String fileName) { return new BIcon(STANDARD_ICONS + fileName); }

  private BIcon(String imageOrd) { this.imageOrd = imageOrd; }

  @Override
  public int hashCode() { return imageOrd.hashCode(); }

  @Override
  public boolean equals(Object other) { return other instanceof BIcon && ((BIcon)other).imageOrd.equals(imageOrd); }

  @Override
  public String encodeToString() { return imageOrd; }

  @Override
  public BObject decodeFromString(String s) { return make(s); }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BIcon.class);

  private static final String STANDARD_ICONS = "module://icons/x16/";

  private final String imageOrd;
}
