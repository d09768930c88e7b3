// Stand-in for the host framework's javax.baja.sys.BINumeric (the host is not part of this repository).
package javax.baja.sys;

/** An object that has a numeric value. */
public interface BINumeric
  extends BInterface
{
  BFacets getNumericFacets();

  Type TYPE = Sys.loadType(BINumeric.class);
}
