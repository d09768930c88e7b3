// Stand-in for the host framework's javax.baja.status.BStatus (the host is not part of this repository).
package javax.baja.status;

import java.io.IOException;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** The status flags of a point value; "ok" when no flag is set. */
public final class BStatus
  extends BSimple
{
  /** The flag for a value that is null (not set). */
  private static final int NULL = 0x40;

  public static final BStatus ok = new BStatus(0);
  public static final BStatus nullStatus = new BStatus(NULL);
  public static final BStatus DEFAULT = ok;

  private static BStatus make(int bits)
  {
    if (bits == 0)
    {
      return ok;
    }
    return bits == NULL ? nullStatus : new BStatus(bits);
  }

  /** The given status with its null flag set or cleared. */
  public static BStatus makeNull(BStatus status, boolean isNull)
  {
    return make(isNull ? status.bits | NULL : status.bits & ~NULL);
  }

  private BStatus(int bits)
  {
    this.bits = bits;
  }

  @Override
  public boolean isNull()
  {
    return (bits & NULL) != 0;
  }

  /** "ok", "null", or the remaining flags as hex, e.g. "null,0x2". */
  @Override
  public String encodeToString()
  {
    if (bits == 0)
    {
      return "ok";
    }
    String text = isNull() ? "null" : "";
    // Flags other than null come out as one hex number here, where the host's BStatus writes each
    // flag by name, such as fault or stale.
    int others = bits & ~NULL;
    if (others != 0)
    {
      text += (text.isEmpty() ? "" : ",") + "0x" + Integer.toHexString(others);
    }
    return text;
  }

  @Override
  public BObject decodeFromString(String text)
    throws IOException
  {
    int decoded = 0;
    for (String part : text.trim().split(","))
    {
      part = part.trim();
      if (part.equals("null"))
      {
        decoded |= NULL;
      }
      else if (part.startsWith("0x"))
      {
        try
        {
          decoded |= Integer.parseInt(part.substring(2), 16);
        }
        catch (NumberFormatException e)
        {
          throw new IOException("Invalid status: " + text);
        }
      }
      else if (!part.equals("ok"))
      {
        throw new IOException("Invalid status: " + text);
      }
    }
    return make(decoded);
  }

  @Override
  public int hashCode()
  {
    return bits;
  }

  @Override
  public boolean equals(Object other)
  {
    return other instanceof BStatus && ((BStatus)other).bits == bits;
  }

  private final int bits;

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStatus.class);
}
