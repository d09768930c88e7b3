// Stand-in for the host framework's javax.baja.naming.OrdTarget (the host is not part of this repository).
package javax.baja.naming;

import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;

/** The object an ord resolved to. */
public class OrdTarget
{
  /** A target for a component that is not reached by an ord (for example a tree not in a station). */
  public static OrdTarget unmounted(BComponent component)
  {
    return new OrdTarget(component);
  }

  public OrdTarget(BObject object)
  {
    this.object = object;
  }

  public BObject get() { return object; }

  /** The target when it is a component, else null. */
  public BComponent getComponent()
  {
    return object instanceof BComponent ? (BComponent)object : null;
  }

  private final BObject object;
}
