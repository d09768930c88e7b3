// Stand-in for the host framework's javax.baja.sys.BIEnum (the host is not part of this repository).
package javax.baja.sys;

/** An object that has an enum value. */
public interface BIEnum
  extends BInterface
{
  BEnum getEnum();

  BFacets getEnumFacets();

  Type TYPE = Sys.loadType(BIEnum.class);
}
