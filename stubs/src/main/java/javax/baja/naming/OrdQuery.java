// Stand-in for the host framework's javax.baja.naming.OrdQuery (the host is not part of this repository).
package javax.baja.naming;

/** One "scheme:body" part of an ord; the parts of an ord are separated by '|'. */
public interface OrdQuery
{
  String getScheme();

  String getBody();
}
