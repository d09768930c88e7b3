// Stand-in for the host framework's javax.baja.sync.Transaction (the host is not part of this repository).
package javax.baja.sync;

import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.user.BUser;

/**
 * A context that groups changes to a component. The stand-in applies each change at once (one
 * process, no remote proxies to update), so ending a transaction has nothing left to commit.
 */
public class Transaction
  implements Context
{
  /** Starts a transaction on the component, carrying the caller's context. */
  public static Context start(BComponent component, Context base)
  {
    return new Transaction(component, base);
  }

  /** Ends a transaction started with start. */
  public static void end(BComponent component, Context transaction)
    throws Exception
  {
    if (!(transaction instanceof Transaction) || ((Transaction)transaction).component != component)
    {
      throw new IllegalArgumentException("Not a transaction of " + component);
    }
  }

  private Transaction(BComponent component, Context base)
  {
    this.component = component;
    this.base = base;
  }

  @Override
  public BFacets getFacets() { return base == null ? BFacets.NULL : base.getFacets(); }

  @Override
  public BObject getFacet(String name) { return getFacets().get(name); }

  @Override
  public BUser getUser() { return base == null ? null : base.getUser(); }

  @Override
  public String getLanguage() { return Context.getLanguageTag(base); }

  private final BComponent component;
  private final Context base;
}
