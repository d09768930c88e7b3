// Stand-in for the host framework's ord queries of schemes that have no class of their own here
// (the host is not part of this repository).
package javax.baja.naming;

/** A query of any other scheme ("station", "local", "fox", "h", "module", ...). */
final class SchemeQuery
  implements OrdQuery
{
  SchemeQuery(String scheme, String body)
  {
    this.scheme = scheme;
    this.body = body;
  }

  @Override
  public String getScheme() { return scheme; }

  @Override
  public String getBody() { return body; }

  @Override
  public String toString() { return scheme.isEmpty() ? body : scheme + ":" + body; }

  private final String scheme;
  private final String body;
}
