// Stand-in for the host framework's javax.baja.util.BUuid (the host is not part of this repository).
package javax.baja.util;

import java.io.IOException;
import java.util.UUID;

import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** An immutable 128-bit universally unique identifier, written as canonical lowercase text. */
public final class BUuid
  extends BSimple
{
  /** Parses the text form "xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx". */
  public static BUuid make(String text)
  {
    return new BUuid(UUID.fromString(text.trim()));
  }

  private BUuid(UUID uuid)
  {
    this.uuid = uuid;
  }

  @Override
  public String encodeToString()
  {
    return toString();
  }

  @Override
  public BSimple decodeFromString(String text)
    throws IOException
  {
    try
    {
      return make(text);
    }
    catch (IllegalArgumentException e)
    {
      throw new IOException("Invalid uuid: " + text);
    }
  }

  @Override
  public int hashCode()
  {
    return uuid.hashCode();
  }

  @Override
  public boolean equals(Object other)
  {
    return other instanceof BUuid && ((BUuid)other).uuid.equals(uuid);
  }

  @Override
  public String toString()
  {
    return uuid.toString();
  }

  private final UUID uuid;

  /** The all-zero identifier. */
  public static final BUuid DEFAULT = new BUuid(new UUID(0L, 0L));

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BUuid.class);
}
