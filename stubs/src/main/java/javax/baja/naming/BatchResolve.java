// Stand-in for the host framework's javax.baja.naming.BatchResolve (the host is not part of this repository).
package javax.baja.naming;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;

/** Resolves many ords against one base. */
public class BatchResolve
{
  public BatchResolve(BOrd[] ords)
  {
    this.ords = ords.clone();
    this.targets = new BObject[ords.length];
  }

  /** Resolves every ord against the base; an ord that does not resolve keeps no target. */
  public BatchResolve resolve(BObject base)
  {
    for (int i = 0; i < ords.length; i++)
    {
      try
      {
        targets[i] = ords[i].get(base);
      }
      catch (UnresolvedException e)
      {
        targets[i] = null;
      }
    }
    return this;
  }

  /** The targets that are components, in the order of the ords; unresolved ords are left out. */
  public BComponent[] getTargetComponents()
  {
    List<BComponent> components = new ArrayList<>();
    for (BObject target : targets)
    {
      if (target instanceof BComponent)
      {
        components.add((BComponent)target);
      }
    }
    return components.toArray(new BComponent[0]);
  }

  private final BOrd[] ords;
  private final BObject[] targets;
}
