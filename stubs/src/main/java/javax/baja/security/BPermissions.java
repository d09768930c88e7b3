// Stand-in for the host framework's javax.baja.security.BPermissions (the host is not part of this repository).
package javax.baja.security;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * What a user may do on a component: read and write at operator level, as flags. The stand-in
 * station has no user accounts, so a component grants every user all permissions.
 */
public final class BPermissions
  extends BSimple
{
  /**
   * Only operator read and write exist here; the host's BPermissions also has operator invoke and
   * admin read, write and invoke flags.
   */
  private static final int OPERATOR_READ = 0x01;
  private static final int OPERATOR_WRITE = 0x02;

  public static final BPermissions all = new BPermissions(OPERATOR_READ | OPERATOR_WRITE);
  public static final BPermissions DEFAULT = all;

  private BPermissions(int bits) { this.bits = bits; }

  public boolean hasOperatorRead() { return (bits & OPERATOR_READ) != 0; }

  public boolean hasOperatorWrite() { return (bits & OPERATOR_WRITE) != 0; }

  @Override
  public int hashCode() { return bits; }

  @Override
  public boolean equals(Object other) { return other instanceof BPermissions && ((BPermissions)other).bits == bits; }

  /** "r" for operator read, "w" for operator write. */
  @Override
  public String encodeToString() { return (hasOperatorRead() ? "r" : "") + (hasOperatorWrite() ? "w" : ""); }

  @Override
  public BObject decodeFromString(String s)
  {
    int decoded = (s.contains("r") ? OPERATOR_READ : 0) | (s.contains("w") ? OPERATOR_WRITE : 0);
    return decoded == all.bits ? all : new BPermissions(decoded);
  }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPermissions.class);

  private final int bits;
}
