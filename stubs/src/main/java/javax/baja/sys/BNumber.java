// Stand-in for the host framework's javax.baja.sys.BNumber (the host is not part of this repository).
package javax.baja.sys;

/** An immutable number. */
public abstract class BNumber extends BSimple
  implements BINumeric
{
  public abstract double getNumeric();

  public int getInt() { return (int)getNumeric(); }

  public long getLong() { return (long)getNumeric(); }

  public double getDouble() { return getNumeric(); }

  @Override
  public BFacets getNumericFacets() { return BFacets.NULL; }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNumber.class);
}
