// Stand-in for the host framework's javax.baja.naming.ViewQuery (the host is not part of this repository).
package javax.baja.naming;

/** A "view:" query naming the view to show on the target; it does not change the target. */
public class ViewQuery
  implements OrdQuery
{
  public ViewQuery(String body)
  {
    this.body = body;
  }

  @Override
  public String getScheme() { return "view"; }

  @Override
  public String getBody() { return body; }

  @Override
  public String toString() { return "view:" + body; }

  private final String body;
}
