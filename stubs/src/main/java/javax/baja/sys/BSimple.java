// Stand-in for the host framework's javax.baja.sys.BSimple (the host is not part of this repository).
package javax.baja.sys;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** An immutable value that encodes to and decodes from a string. */
public abstract class BSimple extends BValue
{
  public abstract String encodeToString() throws IOException;

  public abstract BObject decodeFromString(String s) throws IOException;

  /** The shared instance equal to this one (this one if it is the first). */
  public BSimple intern()
  {
    BSimple interned = INTERNED.putIfAbsent(this, this);
    return interned == null ? this : interned;
  }

  private static final Map<BSimple, BSimple> INTERNED = new ConcurrentHashMap<>();

  public void encode(DataOutput out) throws IOException
  {
    out.writeUTF(encodeToString());
  }

  public BObject decode(DataInput in) throws IOException
  {
    return decodeFromString(in.readUTF());
  }

  @Override
  public boolean equivalent(BValue other)
  {
    return equals(other);
  }

  /** The encoded form. */
  @Override
  public String toString(Context cx)
  {
    try
    {
      return encodeToString();
    }
    catch (IOException e)
    {
      return super.toString(cx);
    }
  }
}
