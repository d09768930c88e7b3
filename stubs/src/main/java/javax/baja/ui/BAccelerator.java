// Stand-in for the host framework's javax.baja.ui.BAccelerator (the host is not part of this repository).
package javax.baja.ui;

import java.io.IOException;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** The key combination that runs a command, encoded as its text such as "Ctrl+E"; empty for none. */
public final class BAccelerator
  extends BSimple
{
  public static final BAccelerator DEFAULT = new BAccelerator("");

  private BAccelerator(String keys)
  {
    this.keys = keys;
  }

  @Override
  public String encodeToString()
  {
    return keys;
  }

  @Override
  public BObject decodeFromString(String s)
    throws IOException
  {
    return new BAccelerator(s.trim());
  }

  @Override
  public int hashCode() { return keys.hashCode(); }

  @Override
  public boolean equals(Object other) { return other instanceof BAccelerator && ((BAccelerator)other).keys.equals(keys); }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAccelerator.class);

  private final String keys;
}
