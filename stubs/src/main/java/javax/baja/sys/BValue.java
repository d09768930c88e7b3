// Stand-in for the host framework's javax.baja.sys.BValue (the host is not part of this repository).
package javax.baja.sys;

/** An object that can be stored in a slot. */
public abstract class BValue extends BObject
{
  /** A copy of this value; simples are immutable and return themselves. */
  public BValue newCopy()
  {
    return this;
  }

  /** A copy; exact copies keep handles (the stand-in has none to keep). */
  public BValue newCopy(boolean exact)
  {
    return newCopy();
  }

  /** True if the other value holds the same content. */
  public boolean equivalent(BValue other)
  {
    return equals(other);
  }
}
